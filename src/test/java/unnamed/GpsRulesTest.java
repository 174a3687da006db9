package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.map.Phone;

/** The GPS rules: NMEA parsing, NMEA to degrees and time, SWEREF99 TM, source choice. */
public class GpsRulesTest {

    // checksums from the receiver data in stubs/data and computed apart from the app
    static final String RMC = "$GPRMC,120000.00,A,5919.9500,N,01803.8700,E,15.6,160.0,121225,,,A*62\r\n";
    static final String GGA = "$GPGGA,120000.00,5919.9500,N,01803.8700,E,1,08,0.9,28.5,M,23.1,M,,*5C\r\n";
    static final String RMC_SW = "$GPRMC,235959.00,A,3351.2000,S,07030.0000,W,0.0,0.0,010126,,,A*56\r\n";
    static final String GGA_SW = "$GPGGA,235959.00,3351.2000,S,07030.0000,W,1,05,1.2,512.5,M,,M,,*7B\r\n";
    static final String GGA_NO_FIX = "$GPGGA,235959.00,3351.2000,S,07030.0000,W,0,00,,,M,,M,,*7F\r\n";
    static final String GSA_NO_FIX = "$GPGSA,A,1,,,,,,,,,,,,,,,*1E\r\n";

    /**
     * The asserts read feed's result as a bit set of the sentence kinds taken in that call: RMC 1,
     * GGA 2, GSA 4, so RMC plus GSA gives 5.
     */
    static int feed(NmeaParser parser, String text) {
        // The sentences are plain ASCII, so the default charset gives the same bytes.
        byte[] bytes = text.getBytes();
        return parser.feed(bytes, bytes.length);
    }

    @Test
    public void nmeaParserTakesOnlySentencesWithTheirChecksumAcrossFeeds() {
        NmeaParser parser = new NmeaParser();
        // a wrong checksum (the last digit of *62 changed) and a missing one give nothing
        assertEquals(0, feed(parser, RMC.replace("*62", "*63") + GGA.substring(0, GGA.indexOf('*')) + "\r\n"));
        assertNull(parser.getLastFix());

        // a sentence cut between two feeds is kept and completed by the next feed
        assertEquals(1, feed(parser, RMC + GGA.substring(0, 30)));
        // Only GGA's bit: the RMC was already counted by the feed that held it whole.
        assertEquals(2, feed(parser, GGA.substring(30)));
        Coordinate c = parser.getLastFix().getMap();
        // 5919.9500 is 59 degrees 19.95 minutes: 59 + 19.95 / 60 = 59.3325; 01803.8700 gives 18 +
        // 3.87 / 60 = 18.0645.
        assertEquals(59.3325, c.getLatitude(), 1e-9);
        assertEquals(18.0645, c.getLongitude(), 1e-9);
    }

    @Test
    public void nmeaParserSurvivesMoreThanItsBuffer() {
        NmeaParser parser = new NmeaParser();
        // one feed larger than the 2048-byte buffer: its newest sentences are kept
        StringBuilder big = new StringBuilder();
        while (big.length() < 3000) big.append("$GPXXX,noise,noise,noise,noise,noise\r\n");
        // Over 3000 bytes of noise come first, so the RMC and GGA at the end are what survive the
        // cut.
        assertEquals(3, feed(parser, big + RMC + GGA));
        // a held partial sentence that the next feed would overflow is dropped, not overrun
        assertEquals(0, feed(parser, GGA_SW.substring(0, 50)));
        StringBuilder fill = new StringBuilder(GGA_SW.substring(50));
        while (fill.length() < 1900) fill.append("$GPXXX,noise,noise,noise,noise,noise\r\n");
        while (fill.length() < 2010 - RMC_SW.length()) fill.append('x');
        assertEquals(1, feed(parser, fill + RMC_SW));
        assertEquals("28.5", parser.getLastFix().altitude); // the cut GGA was not pieced together
    }

    @Test
    public void nmeaFieldsBecomeDegreesAndUtcTime() {
        NmeaParser parser = new NmeaParser();
        assertEquals(3, feed(parser, RMC_SW + GGA_SW));
        UnitRecord fix = parser.getLastFix();
        // S and W make the values negative: 3351.2000 S is -(33 + 51.2 / 60), about -33.8533, and
        // 07030.0000 W is -70.5; the altitude 512.5 comes from the GGA.
        assertEquals(new Coordinate(-(33 + 51.2 / 60), -70.5, 512.5f), fix.getMap());
        // RMC's ddmmyy date with its hhmmss time, read as UTC, in milliseconds since 1970.
        assertEquals(1767311999000L, fix.getTimestamp()); // 2026-01-01 23:59:59 UTC
        assertEquals(1765540800000L, timestampOf(RMC));    // 2025-12-12 12:00:00 UTC

        // the receiver saying it has no fix (GGA quality 0, GSA fix type 1) gives no position
        assertEquals(2, feed(parser, GGA_NO_FIX));
        assertNull(parser.getLastFix().getMap());
        NmeaParser other = new NmeaParser();
        // 5: the RMC bit and the GSA bit.
        assertEquals(5, feed(other, RMC_SW + GSA_NO_FIX));
        assertNull(other.getLastFix().getMap());
        assertNotNull(fix.getMap()); // a published fix is not changed by later sentences
        // no RMC date yet: no time
        NmeaParser third = new NmeaParser();
        assertEquals(2, feed(third, GGA + GGA));
        assertEquals(0, third.getLastFix().getTimestamp());
    }

    static long timestampOf(String sentence) {
        NmeaParser parser = new NmeaParser();
        feed(parser, sentence + sentence);
        return parser.getLastFix().getTimestamp();
    }

    @Test
    public void utmConverterGivesSweref99Tm() {
        // reference values from PROJ (EPSG:4326 to EPSG:3006), matched to 2 cm by Snyder's series
        double[][] points = {
            // latitude, longitude, northing, easting
            {59.3310, 18.0662, 6580925.894, 674426.678}, // Stockholm, east of 15 E
            {55.6, 13.0, 6163377.116, 373988.372},        // Skane, west of 15 E
            {67.85, 20.22, 7535406.437, 719415.398},      // Kiruna
            {58.0, 11.3, 6434700.208, 281362.569},        // west coast
        };
        for (double[] p : points) {
            UtmConverter u = new UtmConverter(p[0], p[1]);
            String at = Arrays.toString(p);
            // East of the 15 E meridian the easting is above 500000 m, west of it below: 674426
            // against 373988.
            assertEquals(at, p[2], u.getNorthing(), 0.5);
            assertEquals(at, p[3], u.getEasting(), 0.5);
        }
    }

    /** Keeps the fixes a connection hands on. */
    static final class Fixes implements ConnectionCallback {
        /**
         * Guarded by this object's monitor; the connection adds to it from its own thread.
         */
        final List<MapSource> fixes = new ArrayList<MapSource>();

        public synchronized void onConnection(GpsConnection connection, MapSource fix) {
            fixes.add(fix);
            notifyAll();
        }

        /**
         * Waits in 100 ms steps, at most 5 s; onConnection's notifyAll ends a wait early.
         */
        synchronized MapSource first() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (fixes.isEmpty() && System.currentTimeMillis() < end) wait(100);
            assertFalse("no fix within 5 s", fixes.isEmpty());
            return fixes.get(0);
        }
    }

    static GpsConfig config(String address) {
        GpsConfig config = new GpsConfig();
        config.setLimit(500);
        config.setAddress(address);
        return config;
    }

    /**
     * Null when connect succeeds, else the GpsException text.
     */
    static String message(GpsConfig config) {
        try {
            GpsConnection.connect(config);
            return null;
        } catch (GpsException ex) {
            return ex.getMessage();
        }
    }

    /** One method: the Bluetooth link is a single instance at a time for the whole JVM. */
    @Test
    public void connectChoosesTheSourceAndReportsTheLocationApiErrorFirst() throws Exception {
        // JVM-wide properties: the Bluetooth classes read the device list, the Location API the
        // fixes file.
        System.setProperty("bluetooth.devices", "stubs/data/bluetooth.txt");
        System.setProperty("location.fixes", "stubs/data/route.txt");

        // no address: the Location API, whose fixes are handed on with their coordinates
        GpsConnection location = GpsConnection.connect(config(null));
        assertTrue(location instanceof LocationGps);
        Fixes fromLocation = new Fixes();
        location.send(fromLocation, 1, -1, -1);
        Coordinate c = fromLocation.first().getMap();
        location.stop();
        assertEquals(59.33030, c.getLatitude(), 1e-9);
        assertEquals(18.05870, c.getLongitude(), 1e-9);

        // no Location API and no address: nothing, and no error
        System.clearProperty("location.fixes");
        assertNull(GpsConnection.connect(config(null)));

        // an address that does not answer on either channel fails and leaves no link behind
        assertEquals("Bluetooth GPS 112233445566: connection refused: no device 112233445566",
                     message(config("112233445566")));

        // an address: Bluetooth, even with a Location API there; the NMEA fixes are handed on
        System.setProperty("location.fixes", "stubs/data/route.txt");
        GpsConnection bluetooth = GpsConnection.connect(config("00A0961E4C21"));
        assertTrue(bluetooth instanceof BluetoothGps);
        Fixes fromBluetooth = new Fixes();
        bluetooth.send(fromBluetooth, 1, -1, -1);
        // the link streams before send is called: the first fix handed on is one of the file's
        assertEquals(59.3322, fromBluetooth.first().getMap().getLatitude(), 0.0005);

        // both fail: the Location API's error wins over Bluetooth's; alone, Bluetooth's shows
        System.setProperty("location.fixes", "stubs/data/no-such-file.txt");
        String both = message(config(null));
        assertTrue(both, both.startsWith("Location API: cannot read stubs/data/no-such-file.txt"));
        System.clearProperty("location.fixes");
        // The link opened with an address above is still open, so Bluetooth fails on the busy
        // socket.
        assertEquals("Bluetooth GPS socket already in use.", message(config(null)));

        // DataLoader tells its listener of a connect that fails, as of no GPS found
        List<String> heard = new ArrayList<String>();
        DeviceListener listener = new DeviceListener() {
            public void onDone() { heard.add("done"); }
            public void onDevices(String[][] devices) { heard.add("devices"); }
            public void onConnected(GpsConnection connection) { heard.add("connected"); }
        };
        new DataLoader(listener).loadRemote(true); // the link is in use
        bluetooth.stop();
        new DataLoader(listener).loadWithQuery("112233445566");
        // Neither load reports devices or a connection, only done.
        assertEquals("[done, done]", heard.toString());

        // stopped, the link opens again; each link's watchdog thread ends with it
        GpsConnection.connect(config("00A0961E4C21")).stop();
        Phone.waitFor("the watchdogs to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof Watchdog), 5000);
    }
}
