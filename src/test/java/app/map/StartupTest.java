package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import tracker.TrackerServer;

public class StartupTest {

    /** The MIDlet's own manifest attributes, as the phone reads them from its jar. */
    static Properties manifest() throws Exception {
        Properties properties = new Properties();
        // Read from the source tree, so the test sees the attributes the jar is built with.
        try (InputStream in = new FileInputStream("src/main/resources/META-INF/MANIFEST.MF")) {
            properties.load(in);
        }
        return properties;
    }

    /** Starts the tracker stand-in with its shipped data and points the HTTP proxy at it. */
    static TrackerServer tracker() throws Exception {
        TrackerServer server = TrackerServer.start(0, "stubs/data/tracker.txt");
        // With the proxy set, every HTTP request goes to the tracker server whatever its host;
        // port 0 above lets it take a free port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    @After
    public void tearDown() throws Exception {
        Phone.stop();
    }

    @Test
    public void withoutPhoneIdTheStartEndsOnTheRegisterForm() throws Exception {
        Phone.start("app.map.MobileMain", manifest());
        Form form = Phone.waitForCurrent(Form.class, 5000);
        assertEquals("Register", form.getTitle());
        assertEquals(3, form.size());
        assertTrue(Phone.errors.isEmpty());
    }
}
