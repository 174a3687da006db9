/*
 * Runs a local HttpServer as the JVM's HTTP proxy, so requests for http URLs such as those on
 * mobile.example reach its contexts: a position XML reply, a PNG map, a reply that never comes,
 * and a byte body sent with or without a length, whole or broken off. Tests drive TellusReader,
 * MapLoader, UnitXmlParser, LoginClient and HttpDownloadWorker with a Recorder, which logs each
 * callback as a string. Tests then poll that log with Phone.waitFor. The static fields failures,
 * mapUrl and positionRequests are shared with the server's handlers, so a test sets them before
 * each load that depends on them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.map.Phone;
import app.map.PositionMap;
import app.map.ProgressSink;

/** TellusReader's parse, MapLoader's retry and failure kinds, HttpDownloadWorker's reading. */
public class MapLoaderTest {

    /**
     * Created and started once in setUp and shared by every test; stopped in tearDown.
     */
    private static HttpServer server;
    /**
     * Counts /get-position requests; load resets it to zero, so a test can tell a single attempt
     * from a retry.
     */
    private static final AtomicInteger positionRequests = new AtomicInteger();
    /**
     * With failures = 1, the first reply is broken off and the second is whole, so a load makes
     * two requests.
     */
    private static volatile int failures;     // get-position replies to break off before answering
    private static volatile String mapUrl;    // the map url get-position gives
    /**
     * Released only in tearDown, so every /stall request hangs for the rest of the class.
     */
    private static final CountDownLatch stalled = new CountDownLatch(1);
    /**
     * 2500 bytes of 'x'; /bytes sends the first 1000, pauses, then sends the remaining 1500.
     */
    private static final byte[] body = new byte[2500];

    /**
     * %s takes mapUrl; maxx 2000 and minx 1000 give the longitude span of 1000 checked after the
     * retry test.
     */
    private static final String POSITION = "<?xml version=\"1.0\"?><tellus><unit><id>7</id><name>Kim</name>"
            + "<bark_warn>true</bark_warn><battery>55</battery></unit><map><url>%s</url><maxx>2000</maxx>"
            + "<maxy>1500</maxy><minx>1000</minx><miny>1000</miny></map><positions><position>"
            + "<timestamp>30</timestamp><x>1500</x><y>1250</y></position></positions></tellus>";

    /** What the reader, loader and download worker tell their listeners. */
    static final class Recorder implements LoadListener, StatusListener, ProgressSink, StateWriter {
        /**
         * Synchronized because loader and worker threads add to it while the test thread polls it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<String[]> loaded = Collections.synchronizedList(new ArrayList<String[]>());
        /**
         * Set on the worker thread and read by the test thread after waitFor sees "response",
         * hence volatile.
         */
        volatile byte[] data;

        public void onStart() { }
        public void onLoaded(String[] values) { loaded.add(values); }
        public void onFinish() { events.add("onFinish"); }
        public void onError(IOException e) { events.add("onError"); }
        public void start() { events.add("start"); }
        public void onLoadFailed(int kind) { events.add("kind " + kind); }
        public void stop() { events.add("stop"); }
        public void setStatus(String message) { }
        public void setProgress(int value, int scale) { }
        public void onResponse(byte[] data) { this.data = data; events.add("response"); }
        public void onStop() { events.add("onStop"); }
        public void showException(IOException error) { events.add("exception"); }

        /**
         * Polls the event log for up to 5000 ms until the named event appears.
         */
        void waitFor(String event) throws InterruptedException {
            Phone.waitFor(event, () -> events.contains(event), 5000);
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Arrays.fill(body, (byte) 'x');
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 4 image, which is where the map width of 8 asserted later comes from.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get-position", ex -> {
            positionRequests.incrementAndGet();
            byte[] xml = String.format(POSITION, mapUrl).getBytes(StandardCharsets.UTF_8);
            // Decides whether this reply is broken off, counting failures down; once it reaches 0,
            // later replies are whole.
            boolean fail = failures > 0 && failures-- > 0;
            // A length of 0 means a chunked reply, so a 20-byte write followed by an exception
            // leaves the reply incomplete.
            ex.sendResponseHeaders(200, fail ? 0 : xml.length);
            OutputStream out = ex.getResponseBody();
            out.write(xml, 0, fail ? 20 : xml.length);
            out.flush();
            if (fail) throw new IOException("broken off"); // the connection closes mid-reply
            out.close();
        });
        server.createContext("/map.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) { png.writeTo(out); }
        });
        server.createContext("/stall", ex -> {
            // An interrupt is ignored and the exchange is closed without a reply.
            try { stalled.await(); } catch (InterruptedException e) { }
            ex.close();
        });
        server.createContext("/bytes", ex -> { // with Content-Length, or chunked (0) without it
            String query = ex.getRequestURI().getQuery();
            // Queries starting with "length" declare all 2500 bytes; "chunked" queries send none.
            ex.sendResponseHeaders(200, query.startsWith("length") ? body.length : 0);
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, 1000); // the body in two parts, as a server writing as it goes
            out.flush();
            if (query.endsWith("-cut")) throw new IOException("broken off"); // the connection closes
            // The 100 ms gap makes readers get the body in two pieces rather than one read.
            try { Thread.sleep(100); } catch (InterruptedException e) { }
            out.write(body, 1000, body.length - 1000);
            out.close();
        });
        // The default executor runs handlers on the dispatcher thread, so a held /stall would
        // block every later request.
        server.setExecutor(Executors.newCachedThreadPool()); // /stall holds one
        server.start();
        // Every http URL the device opens goes to the local server through these proxy settings.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Properties manifest = new Properties();
        // Read relative to the working directory, so tests must run from the project root.
        try (InputStream in = new FileInputStream("src/main/resources/META-INF/MANIFEST.MF")) { manifest.load(in); }
        Phone.start("app.map.MobileMain", manifest); // the device: Connector, Image
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Let the held /stall handlers return before the server and device are stopped.
        stalled.countDown();
        Phone.stop();
        server.stop(0);
    }

    /**
     * Gives the Recorder as both listeners and starts the load; the loader is returned for
     * writeState, cancel or the timeout task.
     */
    private static MapLoader load(Recorder r, String url) {
        positionRequests.set(0);
        MapLoader loader = new MapLoader(r, r, url);
        loader.restart();
        return loader;
    }

    @Test
    public void tellusReaderGivesEveryFieldItsSlotAndNullWhereMissing() throws Exception {
        Recorder r = new Recorder();
        TellusReader reader = new TellusReader();
        reader.setListener(r);
        reader.parse(new ByteArrayInputStream(("<?xml version=\"1.0\"?>\n<tellus><unit><id>7</id><name>Kim</name>"
                + "<coordinatey>Y: 5</coordinatey><bark_warn/><balance>9 SEK</balance></unit>"
                + "<map><url>http://m/1.png</url><maxx>300</maxx><minx>100</minx></map><positions>"
                + "<position><x>150</x><timestamp>9</timestamp></position><note><y>1</y></note>"
                + "<position><y>5</y></position></positions><extra><unit/></extra></tellus>").getBytes("UTF-8")));
        // Four arrays are expected: one unit, one map and two positions; the y inside note and the
        // unit inside extra yield none.
        assertEquals(4, r.loaded.size());
        // Both a missing element and the empty bark_warn give null, and text such as "Y: 5" is
        // kept as it stands.
        assertArrayEquals(new String[] {"unit", "7", "Kim", null, "Y: 5", null, null, null, "9 SEK", null, null},
                r.loaded.get(0));
        assertArrayEquals(new String[] {"map", "http://m/1.png", "300", null, "100", null}, r.loaded.get(1));
        // Slots follow a fixed order, not the document's: x came before timestamp in the XML, but
        // the array is timestamp 9, then x 150.
        assertArrayEquals(new String[] {"position", "9", "150", null}, r.loaded.get(2));
        assertArrayEquals(new String[] {"position", null, null, "5"}, r.loaded.get(3));
        assertEquals("[]", r.events.toString());

        // The input ends inside the unit, so no array is added, but onFinish is reported.
        reader.parse(new ByteArrayInputStream("<tellus><unit><id>8</id>".getBytes("UTF-8"))); // cut short
        assertEquals(4, r.loaded.size());
        assertEquals("[onFinish]", r.events.toString());
    }

    @Test
    public void aFailedRequestIsTriedOnceMoreBeforeTheLoadFails() throws Exception {
        // The map URL points at /map.png on the local server through the proxy.
        mapUrl = "http://mobile.example/map.png";
        // The first reply is broken off and the retry succeeds: two requests and only a start
        // event.
        failures = 1;
        Recorder r = new Recorder();
        MapLoader loader = load(r, "http://mobile.example/get-position?unit_id=7");
        r.waitFor("start");
        assertEquals(2, positionRequests.get());
        assertEquals("[start]", r.events.toString());
        PositionMap map = new PositionMap(null, 352, 440);
        loader.writeState(map);
        assertEquals("Kim", map.getHostName());
        assertTrue(map.getHost().isBarkWarning());
        assertEquals(55, map.getHost().getBattery());
        // 2000 minus 1000 gives the span; the width of 8 comes from the PNG served by /map.png.
        assertEquals(1000, map.getLonSpan());
        assertEquals(8, map.getMapWidth());

        // Both attempts break off, so the load fails with kind 1 after exactly two requests and no
        // third.
        failures = 2;
        Recorder again = new Recorder();
        load(again, "http://mobile.example/get-position?unit_id=7");
        again.waitFor("kind 1");
        assertEquals(2, positionRequests.get());
        assertEquals("[kind 1]", again.events.toString());
    }

    @Test
    public void eachFailureKindAndCancelReachTheCallback() throws Exception {
        mapUrl = "ftp://mobile.example/map.png"; // the image loader takes http only
        Recorder r = new Recorder();
        load(r, "http://mobile.example/get-position?unit_id=7");
        r.waitFor("kind 2");

        Recorder timedOut = new Recorder();
        MapLoader loader = load(timedOut, "http://mobile.example/stall");
        // Running the task directly fires the timeout at once; since /stall never answers, kind 4
        // is already logged when the assert runs.
        new MapTimeoutTask(loader).run(); // what its timer runs when the load stalls
        assertEquals("[kind 4]", timedOut.events.toString());

        Recorder cancelled = new Recorder();
        // Cancelling a stalled load reports only stop, and does so before cancel returns.
        load(cancelled, "http://mobile.example/stall").cancel();
        assertEquals("[stop]", cancelled.events.toString());

        mapUrl = "http://mobile.example/bytes?length"; // 2500 bytes that are no image
        Recorder noImage = new Recorder();
        load(noImage, "http://mobile.example/get-position?unit_id=7");
        noImage.waitFor("kind 3");
        mapUrl = "http://mobile.example/bytes?length-cut"; // the image download breaks off
        Recorder broken = new Recorder();
        load(broken, "http://mobile.example/get-position?unit_id=7");
        broken.waitFor("kind 2");
        // Waits 200 ms so that any late callback would appear before the log is checked.
        Thread.sleep(200);
        assertEquals("[kind 2]", broken.events.toString()); // no stop: the report stays
    }

    @Test
    public void aReplyOtherThan200IsAnErrorForEachReader() throws Exception {
        Recorder map = new Recorder();
        // No context matches /none, so the server answers 404.
        load(map, "http://mobile.example/none"); // 404, tried once more
        map.waitFor("kind 1");
        Recorder units = new Recorder();
        UnitXmlParser parser = new UnitXmlParser();
        parser.setListener(units);
        parser.start("http://mobile.example/none");
        units.waitFor("onError");
        Recorder login = new Recorder();
        LoginClient client = new LoginClient();
        client.setListener(login);
        client.sendLogin("http://mobile.example/none", "demo", "demo123");
        login.waitFor("onError");
    }

    @Test
    public void theDownloadReadsTheWholeBodyWithOrWithoutContentLength() throws Exception {
        // Both a declared length and a chunked body must yield all 2500 bytes across the 100 ms
        // gap.
        for (String query : new String[] {"length", "chunked"}) {
            Recorder r = new Recorder();
            new HttpDownloadWorker(r, r, "http://mobile.example/bytes?" + query).start();
            r.waitFor("response");
            assertEquals(query, body.length, r.data.length);
            assertEquals("[response]", r.events.toString());
        }
        for (String query : new String[] {"length-cut", "chunked-cut"}) { // broken off: no data
            Recorder r = new Recorder();
            new HttpDownloadWorker(r, r, "http://mobile.example/bytes?" + query).start();
            r.waitFor("onStop");
            // A broken-off body gives exception then onStop, and never a response.
            assertEquals(query, "[exception, onStop]", r.events.toString());
        }
    }
}
