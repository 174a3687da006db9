package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import javax.microedition.rms.RecordStore;

import net.sourceforge.zalvatra.persistence.impl.ClassMetadata;
import net.sourceforge.zalvatra.persistence.impl.MetadataStore;
import net.sourceforge.zalvatra.persistence.impl.RecordWriter;
import net.sourceforge.zalvatra.persistence.impl.ValueStreams;

import org.junit.After;
import org.junit.Test;

import tracker.TrackerServer;
import tvp.storage.Waypoint;
import unnamed.AppContext;
import unnamed.PersistableManager;
import unnamed.RouteSource;
import unnamed.WaypointComparator;

/** Job 7: waypoints kept in RMS through the store behind PersistableManager.getInstance. */
public class WaypointsTest {
    private TrackerServer tracker;

    @After
    public void tearDown() throws Exception {
        Phone.stop();
        if (tracker != null) tracker.stop();
    }

    /** Runs the command labelled {@code label} that a canvas menu offers, as the menu does. */
    static void fire(Object screen, String label) throws Exception {
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                if (f.getType() == Command.class && f.get(screen) != null
                        && label.equals(((Command) f.get(screen)).getLabel())) {
                    Command command = (Command) f.get(screen);
                    ((MobileMain) AppContext.getMidlet()).getDisplay().callSerially(
                            () -> ((CommandListener) screen).commandAction(command, null));
                    Phone.sync();
                    return;
                }
            }
        }
        throw new AssertionError("no command '" + label + "' in " + screen);
    }

    static <T> T waitTitled(Class<T> type, String title) throws InterruptedException {
        Phone.waitFor(type.getSimpleName() + " '" + title + "'",
                () -> type.isInstance(Phone.current()) && title.equals(Phone.current().getTitle()), 5000);
        return type.cast(Phone.current());
    }

    static java.util.List<String> rows(List list) {
        java.util.List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) rows.add(list.getString(i));
        return rows;
    }

    private static List myWaypoints(Object from) throws Exception {
        fire(from, "My Waypoints");
        return waitTitled(List.class, "My Waypoints");
    }

    private static List saveNew(String name) throws Exception {
        Phone.command("New Waypoint");
        Form form = waitTitled(Form.class, "Save Waypoint");
        ((TextField) form.get(0)).setString(name);
        Phone.command("Save");
        return waitTitled(List.class, "My Waypoints");
    }

    private static GpsScreen gpsScreen(MobileMain main) throws Exception {
        main.getDisplay().callSerially(main::showOptionsScreen); // the main menu's GPS entry
        return Phone.waitForCurrent(GpsScreen.class, 5000);
    }

    @Test
    public void waypointsFromTheGpsScreenAreAddedRenamedDeletedAndKeptOverARestart() throws Exception {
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
        Field north = GpsScreen.class.getDeclaredField("sweX");
        north.setAccessible(true);
        Phone.waitFor("a GPS fix", () -> { try { return north.getInt(gps) != 0; } catch (Exception e) { return false; } }, 5000);
        myWaypoints(gps);
        saveNew("Sergels torg");
        list = saveNew("Centralen");
        assertEquals(Arrays.asList("Centralen", "Sergels torg"), rows(list));

        Phone.select(1);
        Form edit = waitTitled(Form.class, "Waypoint Sergels torg");
        ((TextField) edit.get(0)).setString("Riksdagen");
        Phone.command("Update");
        assertEquals(Arrays.asList("Centralen", "Riksdagen"), rows(waitTitled(List.class, "My Waypoints")));
        Phone.select(0);
        waitTitled(Form.class, "Waypoint Centralen");
        Phone.command("Delete");
        assertEquals(Arrays.asList("Riksdagen"), rows(waitTitled(List.class, "My Waypoints")));

        main = (MobileMain) Phone.restart();
        list = myWaypoints(gpsScreen(main));
        assertEquals(Arrays.asList("Riksdagen"), rows(list));
        Waypoint kept = (Waypoint) PersistableManager.getInstance().createQuery(Waypoint.class, null, null).getItem(0);
        assertTrue("SWEREF99 northing near Stockholm: " + kept.latitude, Math.abs(kept.latitude - 6580000) < 5000);
        assertTrue("SWEREF99 easting near Stockholm: " + kept.longitude, Math.abs(kept.longitude - 674000) < 5000);
        Phone.command("Back");
        Phone.waitForCurrent(GpsScreen.class, 2000);
        assertTrue(Phone.errors.toString(), Phone.errors.isEmpty());
    }

    @Test
    public void fromTheMapTheListReturnsToTheMapWhichDrawsTheWaypoints() throws Exception {
        tracker = StartupTest.tracker();
        MobileMain main = (MobileMain) Phone.start("app.map.MobileMain", StartupTest.manifest());
        PersistableManager.getInstance().getId(new Waypoint(1, "Hotorget", 6580200, 674300));
        Form register = waitTitled(Form.class, "Register");
        ((TextField) register.get(1)).setString("demo");
        ((TextField) register.get(2)).setString("demo123");
        Phone.command("Register");
        Field units = MobileMain.class.getDeclaredField("dataScreen");
        units.setAccessible(true);
        Phone.waitFor("the login", () -> { try { return units.get(main) != null; } catch (Exception e) { return false; } }, 5000);
        // Rex's message would be shown over the middle of the map, where the label is
        UnitListTest.http("http://mobile.tracker.example/messages?client_id=" + unnamed.Settings.getPhoneId()
                + "&read_message_id=3", null);
        main.getDisplay().callSerially(main::refreshData); // the main menu's Select unit
        assertEquals("Rex", waitTitled(List.class, "Select Unit").getString(0));
        Phone.select(0);
        MapCanvas map = Phone.waitForCurrent(MapCanvas.class, 10000);

        myWaypoints(map);
        assertEquals(Arrays.asList("Hotorget"), rows((List) Phone.current()));
        Phone.command("Back");
        Phone.waitForCurrent(MapCanvas.class, 5000);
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

    private static PersistableManager store() throws Exception {
        Phone.start("app.map.MobileMain", StartupTest.manifest()); // fresh RMS
        return PersistableManager.getInstance();
    }

    /** The record count of a store (MicroEmulator closes a store on any close, so it is opened afresh). */
    private static int records(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getNumRecords();
        } finally {
            store.closeRecordStore();
        }
    }

    private static java.util.List<String> names(RouteSource source) {
        java.util.List<String> names = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) names.add(((Waypoint) source.getItem(i)).name);
        return names;
    }

    @Test
    public void anUpdateKeepsTheRecordIdAndSaveDeletesTheRecord() throws Exception {
        PersistableManager store = store();
        Waypoint first = new Waypoint(1, "Slussen", 6579000, 674500);
        int id = store.getId(first);
        store.getId(new Waypoint(2, "Odenplan", 6582000, 673500));
        Waypoint read = (Waypoint) store.createQuery(Waypoint.class, null, new WaypointComparator()).getItem(1);
        assertEquals("Slussen", read.name);
        assertEquals(id, read.b());
        read.name = "Gamla stan";
        assertEquals(id, store.getId(read));
        assertEquals(2, records(first.a()));
        Waypoint renamed = (Waypoint) store.createQuery(Waypoint.class, null, new WaypointComparator()).getItem(0);
        assertEquals(Arrays.asList("Gamla stan", 6579000, 674500, id),
                Arrays.asList(renamed.name, renamed.latitude, renamed.longitude, renamed.b()));
        store.save(renamed);
        assertEquals(-1, renamed.b());
        assertEquals(1, records(first.a()));
        assertEquals(Arrays.asList("Odenplan"), names(store.createQuery(Waypoint.class, null, null)));
    }

    @Test
    public void queriesAreSortedByNameKeepingEqualNamesInRecordOrder() throws Exception {
        PersistableManager store = store();
        for (String name : new String[] {"Tekniska", "Alvik", "Zinkensdamm", "Alvik", "Mariatorget"})
            store.getId(new Waypoint(0, name, 6580000, 674000));
        RouteSource unsorted = store.createQuery(Waypoint.class, null, null);
        RouteSource sorted = store.createQuery(Waypoint.class, null, new WaypointComparator());
        assertEquals(Arrays.asList("Alvik", "Alvik", "Mariatorget", "Tekniska", "Zinkensdamm"), names(sorted));
        java.util.List<Integer> alvik = new ArrayList<>();
        for (int i = 0; i < unsorted.size(); i++)
            if (((Waypoint) unsorted.getItem(i)).name.equals("Alvik")) alvik.add(((Waypoint) unsorted.getItem(i)).b());
        assertEquals(alvik, Arrays.asList(((Waypoint) sorted.getItem(0)).b(), ((Waypoint) sorted.getItem(1)).b()));
    }

    @Test
    public void classMetadataIsRecordedOnTheFirstWriteAndReplacedInItsRecordWhenItDiffers() throws Exception {
        PersistableManager store = store();
        String name = "tvp.storage.Waypoint";
        MetadataStore.initialize(); // the first start on this phone: only the version record
        assertEquals(1, records("ZalvatraProperties"));
        store.getId(new Waypoint(1, "Fridhemsplan", 6580100, 672500));
        store.getId(new Waypoint(2, "Rådhuset", 6580300, 673200));
        assertEquals(2, records("ZalvatraProperties"));
        ClassMetadata declared = MetadataStore.getDeclared(name);
        MetadataStore.initialize(); // a restart reads it back
        assertEquals(declared, MetadataStore.getStored(name));
        int record = MetadataStore.getStored(name).getRecordId();

        int[] otherFlags = declared.getFieldFlags().clone();
        otherFlags[0] = 8192;
        MetadataStore.saveMetadata(new ClassMetadata(false, name, null, declared.getFieldNames(), otherFlags,
                null, declared.getHash(), record)); // as an older build would have left it
        MetadataStore.initialize();
        assertNotEquals(MetadataStore.getDeclared(name), MetadataStore.getStored(name));
        store.getId(new Waypoint(3, "Kungsholmen", 6580000, 672000));
        MetadataStore.initialize();
        assertEquals(MetadataStore.getDeclared(name), MetadataStore.getStored(name));
        assertEquals(record, MetadataStore.getStored(name).getRecordId());
        assertEquals(2, records("ZalvatraProperties"));
    }

    @Test
    public void valueStreamsKeepNullStringsAndNullIndexes() throws Exception {
        RecordWriter out = new RecordWriter();
        ValueStreams.writeString(out, null);
        ValueStreams.writeString(out, "Vasastan");
        ValueStreams.writeIndexes(out, null);
        ValueStreams.writeString(out, "");
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(out.toByteArray()));
        assertEquals(null, ValueStreams.readString(in));
        assertEquals("Vasastan", ValueStreams.readString(in));
        assertEquals(null, ValueStreams.readIndexes(in));
        assertEquals("", ValueStreams.readString(in));
        assertEquals(0, in.available());

        Waypoint unnamed = new Waypoint(5, null, 6581000, 675000);
        Waypoint read = new Waypoint();
        read.a(unnamed.c());
        assertEquals(Arrays.asList(null, 6581000, 675000), Arrays.asList(read.name, read.latitude, read.longitude));
    }
}
