/*
 * Waypoints are created, renamed and deleted through the screens and checked to survive a restart
 * in Floggy's store, and a stored waypoint is checked to appear on the map. Reflection reaches the
 * canvas menus: fire finds a Command field by its label and runs it on the display's event queue.
 * waitTitled polls until the current screen has a given type and title, which tells apart screens
 * of the same class. The first test works from the GPS screen, with fixes read from a route file.
 * The second logs in through the Register form, saves a waypoint straight to storage, opens a
 * unit's map and waits for the waypoint's label colour in a screenshot.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import net.sourceforge.floggy.persistence.PersistableManager;

import org.junit.After;
import org.junit.Test;

import tracker.TrackerServer;
import tvp.storage.Waypoint;
import unnamed.AppContext;

/** Waypoints kept in RMS through Floggy's PersistableManager. */
public class WaypointsTest {
    /**
     * Only the map test starts the server, so tearDown stops it only when it was set.
     */
    private TrackerServer tracker;

    @After
    public void tearDown() throws Exception {
        Phone.stop();
        if (tracker != null) tracker.stop();
    }

    /** Runs the command labelled {@code label} that a canvas menu offers, as the menu does. */
    static void fire(Object screen, String label) throws Exception {
        // Commands may be declared in a superclass, and getDeclaredFields sees only the class's
        // own fields, so the loop climbs the class chain.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                // Null fields and other labels are skipped, and the first match wins.
                if (f.getType() == Command.class && f.get(screen) != null
                        && label.equals(((Command) f.get(screen)).getLabel())) {
                    // commandAction runs through callSerially, on the event thread as a real menu
                    // choice would, and Phone.sync lets that queued call run before fire returns.
                    Command command = (Command) f.get(screen);
                    ((MobileMain) AppContext.getMidlet()).getDisplay().callSerially(
                            () -> ((CommandListener) screen).commandAction(command, null));
                    Phone.sync();
                    return;
                }
            }
        }
        // An unknown label fails at once and names the screen, instead of timing out later.
        throw new AssertionError("no command '" + label + "' in " + screen);
    }

    /**
     * Several screens are Lists or Forms, so the title is checked too, for up to 5 seconds.
     */
    static <T> T waitTitled(Class<T> type, String title) throws InterruptedException {
        Phone.waitFor(type.getSimpleName() + " '" + title + "'",
                () -> type.isInstance(Phone.current()) && title.equals(Phone.current().getTitle()), 5000);
        return type.cast(Phone.current());
    }

    /**
     * The name is fully qualified because List here means the lcdui List.
     */
    static java.util.List<String> rows(List list) {
        java.util.List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) rows.add(list.getString(i));
        return rows;
    }

    private static List myWaypoints(Object from) throws Exception {
        fire(from, "My Waypoints");
        return waitTitled(List.class, "My Waypoints");
    }

    /**
     * The name goes into the form's first item, a TextField, and Save brings back the waypoint
     * list.
     */
    private static List saveNew(String name) throws Exception {
        Phone.command("New Waypoint");
        Form form = waitTitled(Form.class, "Save Waypoint");
        ((TextField) form.get(0)).setString(name);
        Phone.command("Save");
        return waitTitled(List.class, "My Waypoints");
    }

    private static GpsScreen gpsScreen(MobileMain main) throws Exception {
        // showOptionsScreen changes the display, so it is queued onto the event thread.
        main.getDisplay().callSerially(main::showOptionsScreen); // the main menu's GPS entry
        return Phone.waitForCurrent(GpsScreen.class, 5000);
    }

    @Test
    public void waypointsFromTheGpsScreenAreAddedRenamedDeletedAndKeptOverARestart() throws Exception {
        // Until the Internal source is chosen no fix exists, so the first New Waypoint gets the
        // alert instead of the form.
        System.setProperty("location.fixes", "stubs/data/route.txt");
        MobileMain main = (MobileMain) Phone.start("app.map.MobileMain", StartupTest.manifest());
        GpsScreen gps = gpsScreen(main);

        List list = myWaypoints(gps);
        assertEquals(0, list.size());
        Phone.command("New Waypoint");
        assertEquals("Can't find GPS position.", Phone.waitForCurrent(Alert.class, 2000).getTitle());
        Phone.command("OK");
        waitTitled(List.class, "My Waypoints");
        Phone.command("Back");
        Phone.waitForCurrent(GpsScreen.class, 2000);

        fire(gps, "Internal");
        // The wait ends once the screen's sweX is nonzero, which the test takes as a fix having
        // arrived.
        Field north = GpsScreen.class.getDeclaredField("sweX");
        north.setAccessible(true);
        // A failed reflective read counts as not yet.
        Phone.waitFor("a GPS fix", () -> { try { return north.getInt(gps) != 0; } catch (Exception e) { return false; } }, 5000);
        myWaypoints(gps);
        saveNew("Sergels torg");
        list = saveNew("Centralen");
        // The name saved later is listed first.
        assertEquals(Arrays.asList("Centralen", "Sergels torg"), rows(list));

        // Row 1 is the older waypoint, and the edit form's title carries its current name, so
        // Update renames it in place.
        Phone.select(1);
        Form edit = waitTitled(Form.class, "Waypoint Sergels torg");
        ((TextField) edit.get(0)).setString("Riksdagen");
        Phone.command("Update");
        assertEquals(Arrays.asList("Centralen", "Riksdagen"), rows(waitTitled(List.class, "My Waypoints")));
        Phone.select(0);
        waitTitled(Form.class, "Waypoint Centralen");
        Phone.command("Delete");
        assertEquals(Arrays.asList("Riksdagen"), rows(waitTitled(List.class, "My Waypoints")));

        // After the restart only storage can supply the list, so it checks that both the rename
        // and the delete were written.
        main = (MobileMain) Phone.restart();
        list = myWaypoints(gpsScreen(main));
        assertEquals(Arrays.asList("Riksdagen"), rows(list));
        // find with no filter and no comparator returns every stored Waypoint, and the one left
        // must keep a position within 5 km of the checked values.
        Waypoint kept = (Waypoint) PersistableManager.getInstance().find(Waypoint.class, null, null).get(0);
        assertTrue("SWEREF99 northing near Stockholm: " + kept.latitude, Math.abs(kept.latitude - 6580000) < 5000);
        assertTrue("SWEREF99 easting near Stockholm: " + kept.longitude, Math.abs(kept.longitude - 674000) < 5000);
        Phone.command("Back");
        Phone.waitForCurrent(GpsScreen.class, 2000);
        assertTrue(Phone.errors.toString(), Phone.errors.isEmpty());
    }

    @Test
    public void fromTheMapTheListReturnsToTheMapWhichDrawsTheWaypoints() throws Exception {
        // The server is started and the HTTP proxy pointed at it before the MIDlet runs, so its
        // login and map requests reach the server.
        tracker = StartupTest.tracker();
        MobileMain main = (MobileMain) Phone.start("app.map.MobileMain", StartupTest.manifest());
        // The waypoint is stored before login, so it is already there when the map and the list
        // read storage.
        PersistableManager.getInstance().save(new Waypoint(1, "Hotorget", 6580200, 674300));
        Form register = waitTitled(Form.class, "Register");
        ((TextField) register.get(1)).setString("demo");
        ((TextField) register.get(2)).setString("demo123");
        // Register sends the credentials in items 1 and 2, and unitListScreen being set is taken
        // as the login having ended.
        Phone.command("Register");
        Field units = MobileMain.class.getDeclaredField("unitListScreen");
        units.setAccessible(true);
        Phone.waitFor("the login", () -> { try { return units.get(main) != null; } catch (Exception e) { return false; } }, 5000);
        // Rex's message would be shown over the middle of the map, where the label is
        UnitListTest.http("http://mobile.tracker.example/messages?client_id=" + unnamed.Settings.getPhoneId()
                + "&read_message_id=3", null);
        main.getDisplay().callSerially(main::refreshData); // the main menu's Select unit
        assertEquals("Rex", waitTitled(List.class, "Select Unit").getString(0));
        Phone.select(0);
        // The wait is longer because the map's first load fetches positions and an image.
        MapCanvas map = Phone.waitForCurrent(MapCanvas.class, 10000);

        myWaypoints(map);
        // Opened from the map, the list's Back returns to the map and not to the GPS screen.
        assertEquals(Arrays.asList("Hotorget"), rows((List) Phone.current()));
        Phone.command("Back");
        Phone.waitForCurrent(MapCanvas.class, 5000);
        // The colour 0xffcc00 is searched over whole screenshots until it appears, and an
        // interrupted capture counts as not yet found.
        Phone.waitFor("the waypoint's yellow name label", () -> {
            try {
                java.awt.image.BufferedImage shot = Phone.screenshot();
                for (int x = 0; x < shot.getWidth(); x++)
                    for (int y = 0; y < shot.getHeight(); y++)
                        if ((shot.getRGB(x, y) & 0xffffff) == 0xffcc00) return true;
            } catch (InterruptedException e) {
            }
            return false;
        }, 5000);
    }
}
