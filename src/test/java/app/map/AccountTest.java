package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import tracker.TrackerServer;
import unnamed.AppContext;
import unnamed.Settings;

/** The account check at start-up and the register form, against the tracker stand-in. */
public class AccountTest {

    private TrackerServer server;

    @After
    public void tearDown() throws Exception {
        Phone.stop();
        if (server != null) server.stop();
    }

    /**
     * Row 0 of the register form is the status text, 1 the user id and 2 the password.
     */
    static String status(Form form) { return ((StringItem) form.get(0)).getText(); }

    /** Types user id and password into the register form and presses Register. */
    static void fill(Form form, String user, String password) throws Exception {
        ((TextField) form.get(1)).setString(user);
        ((TextField) form.get(2)).setString(password);
        Phone.command("Register");
    }

    /**
     * Waits for a main screen other than {@code old} that says "Account verified." and shows the message
     * panel, the last thing the start-up does for demo, whose login answer always carries messages.
     */
    static MainScreen verified(MainScreen old) throws Exception {
        // s != old makes the wait pass only for a new main screen, not the one from before the
        // restart.
        Phone.waitFor("main screen with account verified and messages", () -> {
            try {
                Object s = Phone.current();
                return s instanceof MainScreen && s != old && "Account verified.".equals(Phone.field(s, "statusText"))
                        && ((MenuBase) Phone.field(s, "loginPanel")).isVisible();
            } catch (Exception e) { throw new AssertionError(e); }
        }, 5000);
        return (MainScreen) Phone.current();
    }

    static MainScreen registerDemo() throws Exception {
        Phone.start("app.map.MobileMain", StartupTest.manifest());
        fill(Phone.waitForCurrent(Form.class, 5000), "demo", "demo123");
        return verified(null);
    }

    /**
     * Picks the command of a menu drawn on a canvas, as a tap on it does (on the event thread), so that
     * a key release that MicroEmulator hands to the next screen plays no part.
     */
    static void choose(MenuBase menu, String label) throws Exception {
        for (Command c : menu.commands) {
            if (c.getLabel().equals(label)) {
                AtomicBoolean done = new AtomicBoolean(); // not Phone.sync(): the download links end the MIDlet
                ((MobileMain) AppContext.getMidlet()).getDisplay().callSerially(() -> {
                    menu.listener.commandAction(c, null);
                    done.set(true);
                });
                // Waits until the command has run, so the next step sees its effect.
                Phone.waitFor(label, done::get, 5000);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu");
    }

    static String[] labels(MenuBase menu) {
        String[] s = new String[menu.commands.length];
        for (int i = 0; i < s.length; i++) s[i] = menu.commands[i].getLabel();
        return s;
    }

    /** True if the screen shows the colour somewhere. */
    static boolean shows(int rgb) {
        // Counts pixels of exactly that colour in a screenshot.
        try { return UnitMapTest.count(Phone.screenshot(), rgb) > 0; } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Forgets the server messages as a new VM would: MessageManager keeps them in a static list. */
    static void forgetMessages() throws Exception {
        ((Vector<?>) Phone.field(MessageManager.class, "messages")).removeAllElements();
    }

    @Test
    public void aStoredPhoneIdOpensTheFullMenuAndAnUnknownOneTheFormWithTheServersText() throws Exception {
        server = StartupTest.tracker();
        MainScreen first = registerDemo();

        forgetMessages(); // else the old ones show at once, before the login answer
        Phone.restart();
        MainScreen main = verified(first);
        // No register form, so the stored phone id skipped registration.
        assertNull("register form made", Phone.field(AppContext.getMidlet(), "loginForm"));
        assertEquals("[Select Unit, GPS, Misc, About, Exit]",
                Arrays.toString(labels((MenuBase) Phone.field(main, "mainMenu"))));

        server.stop();
        server = StartupTest.tracker(); // a new server has issued no phone ids
        Phone.restart();
        Form form = Phone.waitForCurrent(Form.class, 5000);
        Phone.waitFor("the server's text", () -> "Unknown phone, please register again".equals(status(form)), 5000);
        // Nothing went to the error log on either start.
        assertTrue(Phone.errors.isEmpty());
    }

    @Test
    public void registerChecksTheFieldsShowsTheRefusalAndStoresThePhoneId() throws Exception {
        server = StartupTest.tracker();
        Properties noLogo = StartupTest.manifest();
        noLogo.remove("MobileViewer-Logo"); // the screens are drawn without it
        Phone.start("app.map.MobileMain", noLogo);
        Form form = Phone.waitForCurrent(Form.class, 5000);
        // The password field masks its input.
        assertEquals(TextField.PASSWORD, ((TextField) form.get(2)).getConstraints() & TextField.PASSWORD);

        fill(form, "demo", "");
        // An empty field is refused on the phone, so the status is set at once with no server
        // round trip.
        assertEquals("Required value missing.", status(form));
        fill(form, "demo", "wrong");
        Phone.waitFor("the refusal on the form",
                () -> Phone.current() == form && "Wrong user ID or password".equals(status(form)), 5000);
        fill(form, "", "demo123");
        assertEquals("Required value missing.", status(form));
        assertSame(form, Phone.current());

        fill(form, "demo", "demo123");
        MainScreen main = verified(null);
        // The stored phone id is 32 lowercase hex digits.
        assertTrue(Settings.getPhoneId(), Settings.getPhoneId().matches("[0-9a-f]{32}"));

        choose((MenuBase) Phone.field(main, "loginPanel"), "Cancel");
        // The menu's colour on screen shows that the panel is gone and the menu is drawn.
        Phone.waitFor("the main menu drawn", () -> shows(0xDDDDDD), 5000);
        choose((MenuBase) Phone.field(main, "mainMenu"), "About");
        String about = (String) Phone.field(Phone.waitForCurrent(InfoCanvas.class, 5000), "text");
        assertTrue(about, about.contains("Client ID: #1001"));
        Phone.waitFor("the About text drawn", () -> shows(0xFFFFFF), 5000);
        assertTrue(Phone.errors.isEmpty());
    }
}
