package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.Test;

import tracker.TrackerServer;
import unnamed.Settings;

/** Select unit lists the account's units from /get-units (UnitListScreen, UnitXmlParser). */
public class UnitListTest {

    static TrackerServer tracker;

    /** A request straight to the stand-in; a null body means GET. */
    static String http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** The phone at its full main menu, with a phone id the stand-in issued for demo (messages read). */
    static MobileMain loggedIn() throws Exception {
        tracker = StartupTest.tracker();
        // The 32-character message of the login answer is the phone id.
        Matcher m = Pattern.compile("<message>(\\w{32})</message>")
                .matcher(http("http://mobile.tracker.example/login", "UserID=demo&UserPW=demo123"));
        m.find();
        String phoneId = m.group(1);
        // Messages 1 and 2 are marked read on the server before the phone starts, so it never
        // shows them.
        for (int message = 1; message <= 2; message++)
            http("http://mobile.tracker.example/messages?client_id=" + phoneId + "&read_message_id=" + message, null);
        Phone.start("app.map.MobileMain", StartupTest.manifest());
        // The first start ends on the register form; the phone id is stored only then, and the
        // restart picks it up.
        Phone.waitForCurrent(Form.class, 5000);
        Settings.setPhoneId(phoneId);
        MobileMain main = (MobileMain) Phone.restart();
        // unitListScreen is set once the full main menu is built.
        Phone.waitFor("the full main menu", () -> Phone.field(main, "unitListScreen") != null, 5000);
        return main;
    }

    /** Taps a game key on the map; waits until its loop read it, and a frame after saw no key (or it stopped). */
    static void tap(int gameAction) throws Exception {
        MapCanvas map = (MapCanvas) Phone.current();
        Phone.key(Phone.keyCode(gameAction));
        // The loop must clear the latch and then run a frame with no key held; a stopped canvas
        // also ends the wait, since a tap may close it.
        Phone.waitFor("the key handled", () -> (int) Phone.field(map, "latchedKeyState") == 0
                && ((int) Phone.field(map, "keyStates") == 0 && (int) Phone.field(map, "lastKeys") == 0 || !map.isRunning()), 5000);
    }

    static void waitForTitle(List list, String title) throws InterruptedException {
        Phone.waitFor("title " + title, () -> title.equals(list.getTitle()), 5000);
    }

    @After
    public void tearDown() throws Exception {
        Phone.stop();
        if (tracker != null) tracker.stop();
    }

    @Test
    public void selectUnitListsTheUnitsAndOpensTheMapOfTheOneSelected() throws Exception {
        MobileMain main = loggedIn();
        List list;
        synchronized (tracker) { // the stand-in answers only after this block: the list is still loading
            Phone.hold(GameCanvas.FIRE); // Select Unit, the main menu's first item
            list = Phone.waitForCurrent(List.class, 5000);
            assertEquals("Loading...", list.getTitle());
            assertEquals(0, list.size());
        }
        waitForTitle(list, "Select Unit");
        assertEquals(3, list.size());
        assertEquals("Rex", list.getString(0));
        assertEquals("Bella", list.getString(1));
        assertEquals("Max", list.getString(2)); // "Max *" is a friend's unit
        assertNotNull(list.getImage(0));
        // Rex and Bella share one icon object; Max, a friend's unit, gets another.
        assertSame(list.getImage(0), list.getImage(1));
        assertNotSame(list.getImage(0), list.getImage(2));

        Phone.command("Reload"); // empties the list and loads it again
        assertEquals("Loading...", list.getTitle());
        waitForTitle(list, "Select Unit");
        assertEquals(3, list.size());

        Phone.select(2);
        Phone.waitForCurrent(SplashCanvas.class, 5000);
        Phone.waitForCurrent(MapCanvas.class, 5000);
        MapManager maps = (MapManager) Phone.field(main, "mapManager");
        // The third entry is unit 21.
        assertEquals(21, maps.getUnitId());

        tap(GameCanvas.FIRE); // the map's menu
        tap(GameCanvas.UP); // from the first item round to the last, Select Unit
        tap(GameCanvas.FIRE);
        assertSame(list, Phone.waitForCurrent(List.class, 5000));
        assertEquals(3, list.size()); // shown again, not loaded again

        Phone.command("Back");
        Phone.waitForCurrent(MainScreen.class, 5000);
        // Compared as a string, so a failure lists the errors.
        assertEquals("[]", Phone.errors.toString());
    }
}
