/*
 * Drives the MIDlet through Phone to its GPS screen and checks both ways of connecting a receiver.
 * openGpsScreen copies the tracker data without its message and version lines, serves it from a
 * TrackerServer that the HTTP proxy settings point at, registers demo and picks GPS on the main
 * menu. The first test turns autoconnect on, connects the internal source fed from a route file,
 * and checks that the shown WGS84 position converts to the shown X and Y. It then shows that
 * location updates outlive the screen but end with destroyApp, and that after a restart Select
 * Unit reconnects them and places the needle on the map. The second test walks the Bluetooth
 * inquiry and device list to a first fix.
 */
package app.map;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Test;

import tracker.TrackerServer;
import unnamed.Settings;
import unnamed.UtmConverter;

/** The GPS screen connects the built-in or a Bluetooth GPS through ScreenController. */
public class GpsTest {

    @After
    public void tearDown() throws Exception {
        // Calls destroyApp on the MIDlet the test left running, so its screens and location
        // updates don't carry into the next test.
        Phone.stop();
    }

    /** Moves down a drawn menu of the screen to the command whose label starts so, and fires it. */
    static void choose(Object screen, String menu, String label) throws Exception {
        // At most eight commands are tried; the prefix match lets a toggle such as "Autoconnect is
        // OFF" be found by the start of its label.
        for (int i = 0; i < 8; i++) {
            MenuBase m = (MenuBase) Phone.field(screen, menu);
            // The index is kept from before the key, so the wait below sees the move; a DOWN that
            // doesn't change it within 2 s fails the test.
            int at = m.selectedIndex;
            if (m.commands[at].getLabel().startsWith(label)) {
                Phone.hold(Canvas.FIRE);
                return;
            }
            Phone.hold(Canvas.DOWN);
            Phone.waitFor("the selection to move", () -> m.selectedIndex != at, 2000);
        }
        fail("no " + label + " in " + menu);
    }

    /** A condition for Phone.waitFor that may throw (reflection); a throw counts as false. */
    static BooleanSupplier is(Callable<Boolean> condition) {
        // Only an Exception becomes false, so the wait keeps polling until its timeout; an Error
        // such as Phone.field's AssertionError still passes through.
        return () -> { try { return condition.call(); } catch (Exception e) { return false; } };
    }

    static boolean visible(Object screen, String menu) throws Exception {
        return ((MenuBase) Phone.field(screen, menu)).isVisible();
    }

    static String text(GpsScreen gps) throws Exception {
        return (String) Phone.field(gps, "text");
    }

    static boolean locationRunning() {
        // A thread with exactly this name is taken as the sign that location updates are running.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("location-stand-in"));
    }

    /** Registers demo against the tracker stand-in (its messages left out) and opens the GPS screen. */
    static GpsScreen openGpsScreen() throws Exception {
        // The login answer then carries no welcome message or version notice, so the main menu is
        // free to use at once.
        File data = File.createTempFile("tracker", ".txt");
        Files.write(data.toPath(), Files.readAllLines(new File("stubs/data/tracker.txt").toPath()).stream()
                .filter(l -> !l.startsWith("message|") && !l.startsWith("version|")).collect(Collectors.toList()));
        // Port 0 lets the server take any free port; the proxy properties then send the MIDlet's
        // HTTP requests to it.
        TrackerServer server = TrackerServer.start(0, data.getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Properties properties = StartupTest.manifest();
        // Phone puts these properties into the JAD attributes, and Register is fired below without
        // typing into the Form.
        properties.setProperty("MobileViewer-Username", "demo");
        properties.setProperty("MobileViewer-Password", "demo123");
        Phone.start("app.map.MobileMain", properties);
        Phone.waitForCurrent(Form.class, 5000);
        Phone.command("Register");
        choose(fullMenu(), "mainMenu", "GPS");
        return Phone.waitForCurrent(GpsScreen.class, 5000);
    }

    static MainScreen fullMenu() throws Exception {
        MainScreen main = Phone.waitForCurrent(MainScreen.class, 5000);
        // The menu counts as complete only with five commands; choosing earlier could run off the
        // end of a shorter menu.
        Phone.waitFor("the full menu", is(() -> ((MenuBase) Phone.field(main, "mainMenu")).commands.length == 5), 5000);
        return main;
    }

    @Test
    public void internalGpsFollowsThePositionKeepsRunningForTheMapAndAutoconnects() throws Exception {
        System.setProperty("location.fixes", "stubs/data/route.txt");
        GpsScreen gps = openGpsScreen();
        choose(gps, "menu", "Autoconnect is OFF");
        // The wait shows that the autoconnect toggle sets record flag 3.
        Phone.waitFor("autoconnect on", () -> Settings.getRecordFlag(3), 2000);
        choose(gps, "menu", "Internal");
        Phone.waitFor("the connected panel", is(() -> visible(gps, "infoPanel")), 5000);
        assertEquals("GPS is now connected", ((MenuBase) Phone.field(gps, "infoPanel")).title);

        // the info follows the route's fixes; SWEREF99 X and Y belong to the WGS84 shown
        Phone.waitFor("a position", is(() -> text(gps).startsWith("Timestamp: ")), 5000);
        String first = text(gps);
        Phone.waitFor("the next position", is(() -> !text(gps).equals(first)), 5000);
        String[] lines = text(gps).split("\n");
        // The text's third line is "Latitude: " plus a value (10 characters cut off) and the
        // fourth "Longitude: " (11 cut off); X must match the rounded northing and Y the rounded
        // easting.
        UtmConverter utm = new UtmConverter(Double.parseDouble(lines[2].substring(10)), Double.parseDouble(lines[3].substring(11)));
        assertEquals("X: " + Math.round(utm.getNorthing()), lines[5]);
        assertEquals("Y: " + Math.round(utm.getEasting()), lines[6]);

        // OK, menu, Back: the GPS stays connected without the screen; destroyApp stops it
        Phone.hold(Canvas.FIRE);
        Phone.waitFor("the panel to close", is(() -> !visible(gps, "infoPanel")), 2000);
        Phone.hold(Canvas.FIRE);
        Phone.waitFor("the menu", is(() -> visible(gps, "menu")), 2000);
        choose(gps, "menu", "Back");
        Phone.waitForCurrent(MainScreen.class, 5000);
        assertTrue(locationRunning());
        Phone.stop();
        // destroyApp has to end the location updates within 5 s.
        Phone.waitFor("the location updates to stop", () -> !locationRunning(), 5000);

        // next start: with autoconnect on, Select Unit connects the GPS and the map shows it
        Phone.restart();
        choose(fullMenu(), "mainMenu", "Select Unit");
        Phone.waitFor("the unit list", () -> Phone.current() instanceof List && ((List) Phone.current()).size() == 3, 5000);
        // Updates run before a unit is picked, so autoconnect acted when Select Unit opened the
        // list.
        assertTrue(locationRunning());
        Phone.select(0); // Rex
        MapCanvas map = Phone.waitForCurrent(MapCanvas.class, 5000);
        PositionMap data = (PositionMap) Phone.field(map, "data");
        Phone.waitFor("own position on the map", data::hasGpsFix, 5000);
        // the route is inside Rex's map: the blue needle is on it and the edge marker is away
        Sprite needle = data.getGpsSprite(), marker = data.getGpsOutOfBounds();
        // A reference x of -100 keeps the edge marker to the left of the map and out of view.
        assertEquals(-100, marker.getRefPixelX());
        assertTrue(needle.getRefPixelX() > 0 && needle.getRefPixelX() < data.getMapWidth());
        assertTrue(needle.getRefPixelY() > 0 && needle.getRefPixelY() < data.getMapHeight());
        // errors collects uncaught exceptions of any thread, so a failure off the test thread also
        // fails here.
        assertTrue(Phone.errors.isEmpty());
    }

    @Test
    public void bluetoothSearchListsTheDevicesAndTheChosenOneGivesThePosition() throws Exception {
        System.setProperty("bluetooth.devices", "stubs/data/bluetooth.txt");
        GpsScreen gps = openGpsScreen();
        choose(gps, "menu", "Bluetooth");
        // The splash is checked while the inquiry runs, before the device list replaces it.
        SplashCanvas splash = Phone.waitForCurrent(SplashCanvas.class, 2000); // during the inquiry
        assertEquals("Searching for GPS...", Phone.field(splash, "statusText"));
        List devices = Phone.waitForCurrent(List.class, 5000);
        assertEquals("Select Gps", devices.getTitle());
        assertEquals("BT GPS Receiver", devices.getString(0));
        assertEquals("Faulty GPS Mouse", devices.getString(1));
        Phone.select(0);
        // The same GpsScreen instance comes back, not a new one.
        assertSame(gps, Phone.waitForCurrent(GpsScreen.class, 5000));
        assertEquals("GPS is now connected", ((MenuBase) Phone.field(gps, "infoPanel")).title);
        Phone.waitFor("a position", is(() -> text(gps).startsWith("Timestamp: ")), 5000);
        // the receiver's first fix: 12 Dec 2025 12:00:0x UTC, 59 deg 19.95 min N
        assertTrue(text(gps), text(gps).startsWith("Timestamp: 176554080") && text(gps).contains("\nLatitude: 59.33"));
        assertTrue(Phone.errors.isEmpty());
    }
}
