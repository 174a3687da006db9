package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import tracker.TrackerServer;

/** The Misc menu, the key-hints screen (Help), About and Exit, reached from the main menu. */
public class HelpAboutMiscTest {

    /**
     * One tracker serves every test of the class; each test still starts its own phone.
     */
    private static TrackerServer tracker;

    @BeforeClass
    public static void startTracker() throws Exception { tracker = StartupTest.tracker(); }

    @AfterClass
    public static void stopTracker() { tracker.stop(); }

    @After
    public void tearDown() throws Exception { Phone.stop(); }

    @Test
    public void miscMenuSwitchesBetweenItsTwoCommandSetsAndBackReturnsToTheMainScreen() throws Exception {
        MiscMenuCanvas misc = openMisc(register());
        assertEquals(Arrays.asList("Help", "Settings", "Back"), labels(menu(misc)));
        // The selection starts on Back, the last row.
        assertEquals(2, menu(misc).selectedIndex);
        Phone.waitFor("the Misc logo drawn", () -> {
            try {
                // getRGB returns ARGB; the mask compares the colour without alpha. Each poll
                // repaints, so a late first frame is still caught.
                return (Phone.screenshot().getRGB(88, 20) & 0xffffff) == 0xcc0000;
            } catch (InterruptedException e) {
                return false;
            }
        }, 3000);

        // UP from Back (2) reaches Settings (1).
        hold(GameCanvas.UP, () -> menu(misc).selectedIndex == 1);
        CommandMenu first = menu(misc);
        // FIRE on Settings puts a new CommandMenu in place, so identity, not labels, shows the
        // switch.
        hold(GameCanvas.FIRE, () -> menu(misc) != first);
        assertEquals(Arrays.asList("Save to File", "Load from File", "Back"), labels(menu(misc)));
        assertEquals(2, menu(misc).selectedIndex);

        CommandMenu second = menu(misc);
        // Back of the second set returns to the first set, not to the main screen.
        hold(GameCanvas.FIRE, () -> menu(misc) != second);
        assertEquals(Arrays.asList("Help", "Settings", "Back"), labels(menu(misc)));

        // Back of the first set leaves to the main screen.
        hold(GameCanvas.FIRE, () -> Phone.current() instanceof MainScreen);
        assertTrue(Phone.errors.isEmpty());
    }

    @Test
    public void helpShowsTheHintOfAHeldKeyUntilItsTimerClearsItAndLeavesByExitKeyOrTap() throws Exception {
        MiscMenuCanvas misc = openMisc(register());
        hold(GameCanvas.UP, () -> menu(misc).selectedIndex == 1);
        hold(GameCanvas.UP, () -> menu(misc).selectedIndex == 0);
        hold(GameCanvas.FIRE, () -> Phone.current() instanceof ViewerCanvas);
        ViewerCanvas help = (ViewerCanvas) Phone.current();
        // Counted before any hint, so only the Timer threads the hints start have to end.
        long timers = timerThreads();

        hold(GameCanvas.LEFT, () -> "Pan Left".equals(Phone.field(help, "message")));
        // The hint must still clear once this second hold has ended.
        Phone.hold(GameCanvas.LEFT); // each frame of the 200 ms shows the hint again
        Phone.waitFor("the hint cleared by TimerResetTask", () -> "".equals(Phone.field(help, "message")), 2000);
        assertNull(ViewerCanvas.getTimer(help));
        Phone.waitFor("the hints' Timer threads ended", () -> timerThreads() <= timers, 2000);

        Phone.key(-7); // right soft key
        assertEquals(Arrays.asList("Help", "Settings", "Back"), labels(menu(Phone.waitForCurrent(MiscMenuCanvas.class, 2000))));

        hold(GameCanvas.DOWN, () -> menu(misc).selectedIndex == 0); // from Back round to Help
        hold(GameCanvas.FIRE, () -> Phone.current() instanceof ViewerCanvas);
        ViewerCanvas again = (ViewerCanvas) Phone.current();
        tap(again.getWidth() / 2, again.getHeight() - 2); // the bottom strip with the exit label
        Phone.waitForCurrent(MiscMenuCanvas.class, 2000);
        assertTrue(Phone.errors.isEmpty());
    }

    @Test
    public void aboutShowsAppAndDeviceInfoAndTheCreditsAfterLeftThreeTimesAndRightTwice() throws Exception {
        MainScreen main = register();
        // UP from Select Unit (0) wraps round to Exit (4), then to About (3).
        hold(GameCanvas.UP, () -> mainMenu(main).selectedIndex == 4);
        hold(GameCanvas.UP, () -> mainMenu(main).selectedIndex == 3);
        hold(GameCanvas.FIRE, () -> Phone.current() instanceof InfoCanvas);
        InfoCanvas about = (InfoCanvas) Phone.current();
        String text = (String) Phone.field(about, "text");
        assertTrue(text, text.startsWith("TVP Mobile Viewer 1.0.0\nTVP\n"));
        assertTrue(text, text.contains("\nClient ID: #1001\n"));
        // (?s) lets . cross newlines; matches() needs the whole text, so Free Memory must be the
        // last line.
        assertTrue(text, text.matches("(?s).*\nPlatform: \\S+ a\\.\\d+\n.*\nFree Memory \\d+ kB of \\d+ kB"));

        // Order LEFT, RIGHT, LEFT, LEFT, RIGHT; the unchanged text before the last RIGHT shows
        // that only that press brings the credits.
        hold(GameCanvas.LEFT, () -> (int) Phone.field(about, "keyAPresses") == 1);
        hold(GameCanvas.RIGHT, () -> (int) Phone.field(about, "keyBPresses") == 1);
        hold(GameCanvas.LEFT, () -> (int) Phone.field(about, "keyAPresses") == 2);
        hold(GameCanvas.LEFT, () -> (int) Phone.field(about, "keyAPresses") == 3);
        assertEquals(text, Phone.field(about, "text"));
        hold(GameCanvas.RIGHT, () -> ((String) Phone.field(about, "text")).startsWith("Contact GPS credits\n"));

        hold(GameCanvas.FIRE, () -> Phone.current() == main);
        assertTrue(Phone.errors.isEmpty());
    }

    @Test
    public void exitOnTheMainMenuEndsTheProgram() throws Exception {
        MainScreen main = register();
        CommandMenu menu = mainMenu(main);
        // One pixel below the fifth row: with itemsTop 40, padding 4 and a 16-pixel font, 44 + 80
        // + 1 = 125.
        int rows = (int) Phone.field(menu, "itemsTop") + (int) Phone.field(menu, "padding");
        tap(main.getWidth() / 2, rows + 5 * menu.selectedFont.getHeight() + 1);
        // The selection stays on Select Unit (0).
        assertEquals("a tap under the last row picks nothing", 0, menu.selectedIndex);
        assertSame(main, Phone.current());
        assertTrue(Phone.errors.isEmpty());
        hold(GameCanvas.UP, () -> mainMenu(main).selectedIndex == 4);
        assertEquals("Exit", mainMenu(main).commands[4].getLabel());
        // Exit ends the MIDlet, so releaseAsSpecified sends no release.
        hold(GameCanvas.FIRE, Phone::destroyed);
    }

    /** Registers demo/demo123 on a fresh phone and closes the welcome message panel. */
    private static MainScreen register() throws Exception {
        AccountTest.forgetMessages(); // static: the last test's phone had them
        Phone.start("app.map.MobileMain", StartupTest.manifest());
        Form form = Phone.waitForCurrent(Form.class, 5000);
        ((TextField) form.get(1)).setString("demo");
        ((TextField) form.get(2)).setString("demo123");
        Phone.command("Register");
        MainScreen main = Phone.waitForCurrent(MainScreen.class, 5000);
        MenuBase panel = (MenuBase) Phone.field(main, "loginPanel");
        // The message panel comes with the full menu; both are needed before Cancel is pressed.
        Phone.waitFor("the full menu and the message panel", () -> (boolean) Phone.field(main, "showFullMenu") && panel.isVisible(), 5000);
        // RIGHT selects Cancel at index 1.
        hold(GameCanvas.RIGHT, () -> panel.selectedIndex == 1); // Cancel
        hold(GameCanvas.FIRE, () -> !panel.isVisible());
        assertEquals("Select Unit", mainMenu(main).commands[0].getLabel());
        return main;
    }

    private static MiscMenuCanvas openMisc(MainScreen main) throws Exception {
        hold(GameCanvas.DOWN, () -> mainMenu(main).selectedIndex == 1);
        hold(GameCanvas.DOWN, () -> mainMenu(main).selectedIndex == 2);
        hold(GameCanvas.FIRE, () -> Phone.current() instanceof MiscMenuCanvas);
        return (MiscMenuCanvas) Phone.current();
    }

    /**
     * Holds a game key until the shown screen's frame loop has acted on it and saved it, then lets
     * go as MIDP specifies (see releaseAsSpecified); on a GameLoopCanvas still shown, waits until
     * its loop saw the release, so the same key can be held again.
     */
    private static void hold(int gameAction, BooleanSupplier acted) throws Exception {
        // Taken before the press, since the key may switch screens and the release must reach this
        // canvas.
        GameCanvas canvas = (GameCanvas) Phone.current();
        boolean loop = canvas instanceof GameLoopCanvas;
        // The same bit as MIDP's key state constants: UP_PRESSED is 1 << UP.
        int bit = 1 << gameAction;
        Phone.press(Phone.keyCode(gameAction));
        try {
            Phone.waitFor("game action " + gameAction + " acted on",
                    () -> acted.getAsBoolean() && (!loop || ((int) Phone.field(canvas, "lastKeys") & bit) != 0), 3000);
        } finally {
            // In finally, so a timed-out wait still lets go and no key stays down into later
            // holds.
            releaseAsSpecified(canvas, gameAction);
        }
        // A canvas no longer shown may never run a frame that clears lastKeys, so there is nothing
        // to wait for.
        if (loop && Phone.current() == canvas)
            Phone.waitFor("the release seen", () -> (int) Phone.field(canvas, "lastKeys") == 0, 3000);
    }

    /**
     * MIDP: getKeyStates() reads a key as pressed while it is down or if it was pressed since the
     * last read, and a canvas's keys read 0 once it is shown again. MicroEmulator 2.0.4 reads a
     * released key as pressed once more, and keeps it down on a canvas hidden meanwhile (the
     * release goes to the screen shown now): both make these screens act on keys nobody pressed.
     * This releases the key on the canvas it was pressed on and takes that one stale read.
     */
    private static void releaseAsSpecified(GameCanvas canvas, int gameAction) {
        synchronized (canvas) { // getKeyStates() locks the canvas: no frame reads in between
            // After Exit the MIDlet has no Display and access() would throw.
            if (!Phone.destroyed()) Phone.release(Phone.keyCode(gameAction));
            // With another screen shown, the emulator sent the release there; it is recorded on
            // this canvas instead.
            if (Phone.current() != canvas) MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyReleased(canvas, gameAction);
            // This read takes the one stale pressed state.
            canvas.getKeyStates();
        }
    }

    private static void tap(int x, int y) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()).getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        // The tap's handler has run before the caller looks at the screen.
        Phone.sync();
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static CommandMenu mainMenu(MainScreen main) { return (CommandMenu) Phone.field(main, "mainMenu"); }

    private static CommandMenu menu(MiscMenuCanvas misc) { return (CommandMenu) Phone.field(misc, "menu"); }

    private static List<String> labels(CommandMenu menu) {
        return Arrays.stream(menu.commands).map(Command::getLabel).collect(Collectors.toList());
    }
}
