/*
 * Checks the messages that demo's login answer puts on the main screen: a two-page welcome and a
 * version notice. After Cancel closes the welcome, the phone is restarted three times with stored
 * state kept. Each time Next goes from the welcome to the notice and one of its three choices is
 * taken: Download opens a link menu whose Unsigned entry sends a platform request and ends the
 * MIDlet, Remind me later leaves record 13 without the version, and Don't remind me stores it. A
 * fourth start then shows no notice.
 */
package app.map;

import static app.map.AccountTest.choose;
import static app.map.Phone.field;
import static app.map.AccountTest.forgetMessages;
import static app.map.AccountTest.labels;
import static app.map.AccountTest.verified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import tracker.TrackerServer;
import unnamed.Settings;

/** The login answer's messages on the main screen; demo has a welcome message and a version notice. */
public class MessagesTest {

    /**
     * Kept in a field so tearDown can stop it; it stays null if the test fails before starting it.
     */
    private TrackerServer server;

    @After
    public void tearDown() throws Exception {
        Phone.stop();
        if (server != null) server.stop();
    }

    private static MenuBase menu(MainScreen main, String name) throws Exception {
        return (MenuBase) field(main, name);
    }

    /** Switches the phone off and on; a new VM would start with no messages (see forgetMessages). */
    private static MainScreen restart(MainScreen old) throws Exception {
        // Messages sit in static state that the launches in this JVM share, so they are cleared
        // before the new instance logs in again.
        forgetMessages();
        Phone.restart();
        return verified(old);
    }

    /** On a start the welcome message is up first; Next shows the version notice. */
    private static MenuBase nextToNotice(MainScreen main) throws Exception {
        choose(menu(main, "loginPanel"), "Next");
        assertFalse(menu(main, "loginPanel").isVisible());
        MenuBase notice = menu(main, "accountMenu");
        assertTrue("version notice shown", notice.isVisible());
        return notice;
    }

    @Test
    public void messagesPanelVersionNoticeAndItsChoices() throws Exception {
        server = StartupTest.tracker();
        MainScreen main = AccountTest.registerDemo();
        MenuBase panel = menu(main, "loginPanel");
        assertEquals("Welcome", panel.title);
        assertEquals("Welcome to the tracker service, demo. Pick a unit to see where it is.", panel.subtitle);
        // The welcome has two pages, yet Cancel closes it without showing the second.
        assertEquals(2, field(panel, "pageCount"));
        choose(panel, "Cancel");
        assertFalse(panel.isVisible());
        assertFalse(menu(main, "accountMenu").isVisible());

        main = restart(main);
        MenuBase notice = nextToNotice(main);
        assertEquals("New Version Available", notice.title);
        assertTrue(notice.subtitle, notice.subtitle.contains(" 2.1.0 "));
        assertEquals("[Download, Remind me later, Don't remind me]", Arrays.toString(labels(notice)));
        choose(notice, "Download");
        MenuBase links = menu(main, "downloadMenu");
        assertFalse(notice.isVisible());
        assertEquals("[Certificate, Unsigned, JAR-file]", Arrays.toString(labels(links)));
        choose(links, "Unsigned");
        // Exactly one platform request is made, for the unsigned JAD.
        assertEquals(Collections.singletonList("http://downloads.example/download/tvp-mobile-map-usig.jad"), Phone.platformRequests);
        // The MIDlet has ended after the request.
        assertTrue(Phone.destroyed());

        main = restart(main);
        choose(nextToNotice(main), "Remind me later");
        assertFalse(menu(main, "accountMenu").isVisible());
        // Record 13 must not hold the notice's version after Remind me later.
        assertFalse("2.1.0".equals(Settings.getRecordValue(13)));

        main = restart(main);
        choose(nextToNotice(main), "Don't remind me");
        assertFalse(menu(main, "accountMenu").isVisible());
        assertEquals("2.1.0", Settings.getRecordValue(13));

        // Record 13 now holds 2.1.0, so Next after the welcome shows no notice.
        main = restart(main); // the same notice stays away
        choose(menu(main, "loginPanel"), "Next");
        assertFalse(menu(main, "loginPanel").isVisible());
        assertFalse(menu(main, "accountMenu").isVisible());
        assertTrue(Phone.errors.isEmpty());
    }
}
