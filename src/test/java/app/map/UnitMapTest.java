package app.map;

import static app.map.UnitListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.Test;

import unnamed.Settings;

/** The unit map (MapManager loading through MapLoader and TellusReader from the stand-in). */
public class UnitMapTest {

    private MapCanvas map;
    private PositionMap data;
    private MapManager maps;

    @After
    public void tearDown() throws Exception {
        Phone.stop();
        UnitListTest.tracker.stop();
    }

    /** Opens the map's menu and moves its selection to the item at index. */
    private void choose(int index) throws Exception {
        tap(GameCanvas.FIRE);
        CommandMenu menu = (CommandMenu) Phone.field(map, "mainMenu");
        while (menu.selectedIndex != index) tap(GameCanvas.DOWN);
    }

    /** Fires the menu item, which loads the map, and waits until the load has ended. */
    private void load() throws Exception {
        tap(GameCanvas.FIRE);
        Phone.waitFor("a load", () -> Phone.field(maps, "loader") != null, 5000); // it runs 500 ms at least
        Object loader = Phone.field(maps, "loader");
        // The load has ended once the image loader exists and its thread field is back to null.
        Phone.waitFor("the load", () -> Phone.field(loader, "imageLoader") != null
                && Phone.field(Phone.field(loader, "imageLoader"), "thread") == null, 5000);
        // The map must then be current, running and past a frame without keys, so the next tap is
        // read fresh.
        Phone.waitFor("the map", () -> Phone.current() == map && map.isRunning()
                && (int) Phone.field(map, "lastKeys") == 0, 5000);
    }

    static int count(BufferedImage shot, int rgb) {
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++) if ((shot.getRGB(x, y) & 0xffffff) == rgb) n++;
        return n;
    }

    @Test
    public void theMapShowsTheUnitAndItsMenuWorks() throws Exception {
        MobileMain main = UnitListTest.loggedIn();
        Phone.hold(GameCanvas.FIRE);
        List list = Phone.waitForCurrent(List.class, 5000);
        UnitListTest.waitForTitle(list, "Select Unit");
        Phone.select(0); // Rex, barking, with an unread message
        SplashCanvas splash = Phone.waitForCurrent(SplashCanvas.class, 5000);
        assertEquals("Cancel", Phone.commands(splash).get(0).getLabel());
        map = Phone.waitForCurrent(MapCanvas.class, 5000);
        maps = (MapManager) Phone.field(main, "mapManager");
        data = (PositionMap) Phone.field(maps, "tracker");
        // The splash reached full progress before the map was shown.
        assertEquals(1f, Phone.field(splash, "progress"));
        assertTrue(((String) Phone.field(splash, "statusText")).startsWith("Download Complete"));
        assertEquals("Rex", data.getHostName());
        assertEquals(5000, data.getLonSpan());
        assertEquals(11, ((Vector<?>) Phone.field(data, "positions")).size()); // the 12th lies west of the map
        assertEquals(true, Phone.field(map, "animating")); // the wave: bark_warn is true
        BufferedImage shot = Phone.screenshot();
        assertTrue(count(shot, 0xE8E4D8) > 1000); // the stand-in's map image
        assertTrue(count(shot, 0xFF6600) > 300); // position markers

        // The unit's message is shown over the map; Next marks it read, on the server too.
        assertTrue(MessageManager.hasActiveForUnit(12));
        // FIRE while the message is shown marks it read.
        tap(GameCanvas.FIRE);
        assertFalse(MessageManager.hasActiveForUnit(12));
        String positions = "http://mobile.example/get-position?unit_id=12&width=352&height=440&range=5000&client_id="
                + Settings.getPhoneId();
        // The read mark reaches the server in the background, so the position answer is polled
        // until the message is gone.
        Phone.waitFor("the message read on the server", () -> {
            try { return !UnitListTest.http(positions, null).contains("Rex is barking"); }
            catch (Exception e) { throw new AssertionError(e); }
        }, 5000);

        // An arrow key pans; Centre brings the unit back to the middle.
        int centreX = (int) Phone.field(map, "viewX");
        Phone.press(Phone.keyCode(GameCanvas.LEFT));
        // Held LEFT keeps panning frame after frame until it is released.
        Phone.waitFor("panning", () -> (int) Phone.field(map, "viewX") < centreX - 12, 5000);
        Phone.release(Phone.keyCode(GameCanvas.LEFT));
        Phone.waitFor("a frame after panning", () -> (int) Phone.field(map, "keyStates") == 0
                && (int) Phone.field(map, "lastKeys") == 0, 5000);
        choose(0);
        // Item 0 fired brings viewX back to the unit's centre.
        tap(GameCanvas.FIRE);
        assertEquals(centreX, Phone.field(map, "viewX"));

        choose(4); // Unit Info
        tap(GameCanvas.FIRE);
        assertTrue(((StatusBar) Phone.field(map, "layerPanel")).isVisible());
        tap(GameCanvas.FIRE);
        assertFalse(((StatusBar) Phone.field(map, "layerPanel")).isVisible());

        choose(0); // Center with LEFT: which distance to reset; Unit restarts it at the newest position
        tap(GameCanvas.LEFT);
        tap(GameCanvas.FIRE);
        assertEquals("0", Settings.getRecordValue(7));
        // Records 8 and 9 hold the newest position: easting 674612, northing 6580123.
        assertEquals("674612", Settings.getRecordValue(8));
        assertEquals("6580123", Settings.getRecordValue(9));

        Object before = Phone.field(data, "positions");
        choose(1); // Reload Positions
        load();
        Object reloaded = Phone.field(data, "positions");
        // A reload replaces the positions vector, so identity shows it happened.
        assertTrue(reloaded != before);
        assertNull("no auto reload before it is asked for", Phone.field(map, "refreshTimer"));
        choose(1); // with RIGHT: reload automatically? Yes
        tap(GameCanvas.RIGHT);
        load();
        assertTrue(Phone.field(data, "positions") != reloaded);
        // The Yes answer is stored as record flag 6 and starts a refresh timer.
        assertTrue(Settings.getRecordFlag(6));
        assertNotNull(Phone.field(map, "refreshTimer"));

        choose(2); // Zoom In, as far as it goes
        load();
        // One step in from 5000 is 2000, the next 1000, the smallest.
        assertEquals(2000, data.getLonSpan());
        choose(2);
        load();
        assertEquals(1000, data.getLonSpan());
        choose(2);
        // At the smallest range the item loads nothing and only shows the message.
        tap(GameCanvas.FIRE);
        assertEquals("Unable to zoom in more", Phone.field(map, "message"));
        for (int span : new int[] {2000, 5000, 10000, 50000, 100000}) {
            choose(3); // Zoom Out
            load();
            assertEquals(span, data.getLonSpan());
        }
        choose(3);
        tap(GameCanvas.FIRE);
        assertEquals("Unable to zoom out more", Phone.field(map, "message"));

        choose(6); // Exit asks first
        tap(GameCanvas.FIRE);
        assertTrue(((CommandMenu2) Phone.field(map, "exitMenu")).isVisible());
        Phone.key(-11); // the back key closes the question, and only that
        Phone.sync(); // a screen change the key asked for is queued behind it
        assertFalse(((CommandMenu2) Phone.field(map, "exitMenu")).isVisible());
        assertSame(map, Phone.current());
        choose(6);
        tap(GameCanvas.FIRE);
        // RIGHT moves the exit question to the answer that ends the MIDlet.
        tap(GameCanvas.RIGHT);
        tap(GameCanvas.FIRE);
        Phone.waitFor("the MIDlet ended", Phone::destroyed, 5000);
    }
}
