/*
 * Runs the MIDlet in the emulator with waypoints saved in the Floggy store, walks Misc > Settings
 * > Save to File or Load from File through the file browser, and checks the file under
 * Phone.fileRoot() and what the store holds afterwards. The browser lists the roots as "/", then a
 * folder such as "c/" with ".." first, and rows and waitTitled read those lists. browseToC, save
 * and load each end on a listing, so a test can chain them.
 */
package app.map;

import static app.map.WaypointsTest.fire;
import static app.map.WaypointsTest.rows;
import static app.map.WaypointsTest.waitTitled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import net.sourceforge.floggy.persistence.ObjectSet;
import net.sourceforge.floggy.persistence.PersistableManager;

import org.junit.After;
import org.junit.Test;

import tvp.storage.Waypoint;
import unnamed.WaypointComparator;

/** Misc > Settings > Save to file / Load from file through the JSR-75 file browser. */
public class FileBrowserTest {
    private MobileMain main;

    @After
    public void tearDown() throws Exception {
        Phone.stop();
    }

    private PersistableManager start(Waypoint... waypoints) throws Exception {
        // The waypoints are saved after start-up, into the store the MIDlet then reads from.
        main = (MobileMain) Phone.start("app.map.MobileMain", StartupTest.manifest());
        PersistableManager store = PersistableManager.getInstance();
        for (Waypoint w : waypoints) store.save(w);
        return store;
    }

    /** Misc > Settings > the given entry, then the root list and folder c/. */
    private List browseToC(String entry) throws Exception {
        // Runs on the display's event thread, as a press on the main menu would.
        main.getDisplay().callSerially(main::showMiscScreen); // the main menu's Misc
        MiscMenuCanvas misc = Phone.waitForCurrent(MiscMenuCanvas.class, 5000);
        fire(misc, "Settings");
        fire(misc, entry);
        List roots = waitTitled(List.class, "/");
        Phone.select(rows(roots).indexOf("c/"));
        return waitTitled(List.class, "c/");
    }

    private static java.util.List<String> stored(PersistableManager store) throws Exception {
        // Sorted by WaypointComparator; each row is "name latitude longitude", so two stores
        // compare as plain string lists.
        ObjectSet all = store.find(Waypoint.class, null, new WaypointComparator());
        java.util.List<String> rows = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Waypoint w = (Waypoint) all.get(i);
            rows.add(w.name + " " + w.latitude + " " + w.longitude);
        }
        return rows;
    }

    /** Save to File in the folder shown; the folder's new listing is the save's last step. */
    private static void save() throws Exception {
        // The folder is listed again as a new List once the save is done, so waiting for a List
        // that differs from this one waits for the whole save.
        Displayable listed = Phone.current();
        Phone.command("Save to File");
        Phone.waitFor("the folder listed again", () -> Phone.current() != listed && Phone.current() instanceof List, 5000);
    }

    private String load(String fileName) throws Exception {
        // Back leaves the folder for the Misc menu, and Load from File starts again at the roots.
        Phone.command("Back");
        Phone.waitForCurrent(MiscMenuCanvas.class, 5000);
        List folder = browseToC("Load from File");
        Phone.select(rows(folder).indexOf(fileName));
        // The alert title is the outcome; OK returns to c/, where the next load or save can start.
        String message = Phone.waitForCurrent(Alert.class, 5000).getTitle();
        Phone.command("OK");
        waitTitled(List.class, "c/");
        return message;
    }

    @Test
    public void savedWaypointsAreLoadedBackFromTheFile() throws Exception {
        PersistableManager store = start(new Waypoint(1, "Stadshuset", 6580050, 673950),
                new Waypoint(2, "Kungsträdgården", 6580400, 674700));
        java.util.List<String> saved = stored(store);
        // Made before browsing, so c/ lists it.
        new File(Phone.fileRoot(), "c/gps").mkdir();

        List folder = browseToC("Save to File");
        assertEquals(Arrays.asList("..", "gps/"), rows(folder));
        // Row 1 is gps/, which is empty apart from ".."; row 0 of it goes back up to c/.
        Phone.select(1);
        assertEquals(Arrays.asList(".."), rows(waitTitled(List.class, "c/gps/")));
        Phone.select(0);
        waitTitled(List.class, "c/");
        Phone.command("Save to File");
        // The save is done once c/ lists the new file.
        Phone.waitFor("the saved file listed", () -> Phone.current() instanceof List
                && rows((List) Phone.current()).contains("contactgpsconfig"), 5000);
        assertTrue(new File(Phone.fileRoot(), "c/contactgpsconfig").length() > 0);
        // ".." from c/ leads to the roots, which must list both c/ and e/.
        Phone.select(0);
        assertTrue(rows(waitTitled(List.class, "/")).containsAll(Arrays.asList("c/", "e/")));

        assertEquals("Positions loaded", load("contactgpsconfig"));
        // Loading adds to the waypoints still stored, so every saved row is expected twice.
        java.util.List<String> twice = new ArrayList<>(saved);
        twice.addAll(saved);
        Collections.sort(twice);
        assertEquals(twice, stored(store));
        assertTrue(Phone.errors.toString(), Phone.errors.isEmpty());
    }

    @Test
    public void onlyAFileWithTheContactGpsHeaderIsLoaded() throws Exception {
        PersistableManager store = start();
        // With an empty store the save is refused with an alert and no file is made.
        browseToC("Save to File");
        Phone.command("Save to File");
        assertEquals("Error no positions", Phone.waitForCurrent(Alert.class, 5000).getTitle());
        Phone.command("OK");
        waitTitled(List.class, "c/");

        store.save(new Waypoint(1, "Liljeholmen", 6577000, 672500));
        Phone.command("Save to File");
        File saved = new File(Phone.fileRoot(), "c/contactgpsconfig");
        Phone.waitFor("the saved file", () -> saved.length() > 0, 5000);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        bytes[0]++; // "DontactGPS;": the trailer is intact, the header is not
        // Three files are refused: one with a changed header, a text file and an empty file, after
        // which the store still holds only its one waypoint.
        Files.write(new File(Phone.fileRoot(), "c/other").toPath(), bytes);
        Files.write(new File(Phone.fileRoot(), "c/notes.txt").toPath(), "Buy milk, bread and coffee\n".getBytes("UTF-8"));
        assertEquals("Wrong file format", load("other"));
        assertEquals("Wrong file format", load("notes.txt"));
        Files.write(new File(Phone.fileRoot(), "c/empty").toPath(), new byte[0]);
        assertEquals("Wrong file format", load("empty"));
        assertEquals(1, stored(store).size());
    }

    @Test
    public void theFileKeepsBytesAboveAsciiAndAKeyThatWrapsOnTheLastCharacter() throws Exception {
        // "ContactGPS;Skogskyrkogården;6575000;675000;Älvsjö;6576000;674000;" is 68 bytes in UTF-8,
        // 4 times the 17-digit key, so the last key index used is 16 and the key index wraps to 0.
        // It is the second save into the folder: it replaces the file of the first, with a third waypoint.
        PersistableManager store = start(new Waypoint(1, "Skogskyrkogården", 6575000, 675000),
                new Waypoint(2, "Älvsjö", 6576000, 674000));
        // Taken before the third waypoint is added, so it is what the final load must give back.
        java.util.List<String> saved = stored(store);
        Waypoint third = new Waypoint(3, "Hagaparken", 6586000, 672000);
        store.save(third);
        browseToC("Save to File");
        File file = new File(Phone.fileRoot(), "c/contactgpsconfig");
        save();
        // The length of the first save, with three waypoints; a second save of two must leave the
        // file shorter.
        long threeWaypoints = file.length();
        store.delete(third);
        save(); // the folder holds the file now: it is replaced, not kept
        assertTrue(file.length() > 0 && file.length() < threeWaypoints);
        // The two waypoints left are deleted, so the load must rebuild them exactly, with their
        // non-ASCII names.
        for (Waypoint w : new Waypoint[] {(Waypoint) store.find(Waypoint.class, null, null).get(0),
                (Waypoint) store.find(Waypoint.class, null, null).get(1)})
            store.delete(w);
        assertEquals("Positions loaded", load("contactgpsconfig"));
        assertEquals(saved, stored(store));
        assertTrue(Phone.errors.toString(), Phone.errors.isEmpty());
    }
}
