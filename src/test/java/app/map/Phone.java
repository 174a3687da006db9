package app.map;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.*;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a MIDlet in MicroEmulator's default device (176x220) inside this JVM with no window, as
 * org.microemu.app.Headless does. One MIDlet at a time. start() gives fresh in-memory RMS and a
 * fresh file system (roots c/ and e/ under fileRoot()); restart() keeps both. The MIDlet class
 * comes from the test class loader, so tests share its classes and its static fields.
 */
public final class Phone {
    /** URLs the MIDlet passed to platformRequest since start(). */
    public static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<>());
    /** Uncaught exceptions of any thread (event thread, app threads, timers) and emulator errors. */
    public static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());

    static {
        System.setProperty("java.awt.headless", "true"); // before AWT loads: no X display needed, even if DISPLAY is set
        // Covers every thread without its own handler, so failures off the test thread still land
        // in errors.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            errors.add(e); System.err.print("Exception in thread \"" + thread.getName() + "\" "); e.printStackTrace();
        });
        Message.addListener((level, title, text, e) -> { // "Unable to start MIDlet" and the like
            if (level == Message.ERROR) errors.add(e != null ? e : new Error(title + ": " + text));
        });
    }

    /**
     * One context serves every launch; its display and input method outlive each MIDlet.
     */
    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private final DisplayComponent display = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return display; }
        public InputMethod getDeviceInputMethod() { return input; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fonts; }
        // Resources come from the running MIDlet's class, so from the test class path.
        public InputStream getResourceAsStream(String n) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n); }
        // false tells the MIDlet it need not exit for the request to be handled.
        public boolean platformRequest(String url) { platformRequests.add(url); return false; }
    };

    private static MIDlet midlet;
    private static String midletClass; private static Properties appProperties; // for restart()
    private static RecordStoreManager rms; private static File fileRoot;        // kept by restart()

    /** Starts the MIDlet (constructor and startApp run on this thread) and returns it. */
    public static MIDlet start(String className, Properties properties) throws Exception {
        // One MIDlet at a time: any running one is destroyed first.
        stop();
        rms = new MemoryRecordStoreManager();
        fileRoot = Files.createTempDirectory("phone-fs").toFile();
        new File(fileRoot, "c").mkdir(); new File(fileRoot, "e").mkdir();
        // Cleared before launch, so errors of earlier tests neither fail this one nor become its
        // start-failure cause.
        platformRequests.clear(); errors.clear();
        return launch(className, properties);
    }

    /** Like switching the phone off and on: a new instance, same properties, RMS and files. */
    public static MIDlet restart() throws Exception { return launch(midletClass, appProperties); }

    private static synchronized MIDlet launch(String className, Properties properties) throws Exception {
        // restart() relies on this stop, since it does not call stop() itself.
        stop();
        midletClass = className; appProperties = properties;
        // The instance initializer of this anonymous subclass puts the attributes in while the
        // emulator is built.
        Common emulator = new Common(CONTEXT) { // getAppProperty reads these JAD attributes first
            { properties.forEach((k, v) -> jad.getMainAttributes().putValue((String) k, (String) v)); }
        };
        emulator.setRecordStoreManager(rms);
        DeviceEntry device = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
        // --usesystemclassloader loads the MIDlet through the test class loader, so its statics
        // are the tests' statics.
        emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", className)), device, J2SEDevice.class);
        emulator.registerImplementation("org.microemu.cldc.file.FileSystem", Collections.singletonMap("fsRoot", fileRoot.getPath()), false);
        // Marks where this launch's errors start, so the cause reported below is the first new
        // one.
        int errorCount = errors.size();
        emulator.initMIDlet(true);
        MIDlet started = MIDletBridge.getCurrentMIDlet(); // the launcher if startApp failed
        // Checked by name, because a failed startApp leaves the launcher as the current MIDlet.
        if (started != null && started.getClass().getName().equals(className)) return midlet = started;
        throw new IllegalStateException(className + " did not start", errors.size() > errorCount ? errors.get(errorCount) : null);
    }

    /** Calls destroyApp(true) on the running MIDlet, if any (its own threads keep running). */
    public static synchronized void stop() throws Exception {
        MIDletContext context = midlet == null ? null : MIDletBridge.getMIDletContext(midlet);
        if (context != null) context.getMIDletAccess().destroyApp(true);
        // Cleared even with no context, so destroyed() reads true afterwards.
        midlet = null;
    }

    /** A field of the object, private ones and those of its superclasses too, or a static one of a class. */
    public static Object field(Object owner, String name) {
        // For a Class owner, f.get ignores its argument and reads the static field.
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (ReflectiveOperationException e) { // look in the superclass
            }
        }
        // An AssertionError, not an Exception: GpsTest.is does not turn it into false.
        throw new AssertionError("no field " + name + " in " + owner);
    }

    /** The folder whose sub-folders c/ and e/ are file:///c/ and file:///e/. */
    public static File fileRoot() { return fileRoot; }
    /** True once the MIDlet called notifyDestroyed (or was stopped). */
    public static boolean destroyed() { return midlet == null || MIDletBridge.getMIDletContext(midlet) == null; }

    private static DisplayAccess display() { // null unless running and Display.getDisplay was called
        MIDletContext context = midlet == null ? null : MIDletBridge.getMIDletContext(midlet);
        return context == null ? null : context.getMIDletAccess().getDisplayAccess();
    }

    private static DisplayAccess access() {
        if (display() == null) throw new IllegalStateException("no running MIDlet with a Display"); else return display();
    }

    /** What the MIDlet's Display shows now; null before its first setCurrent and after exit. */
    public static Displayable current() { return display() == null ? null : display().getCurrent(); }

    /** Waits until the event thread has handled everything queued so far (setCurrent, keys, paints). */
    public static void sync() throws InterruptedException {
        // An array, so the callback can set it from the event thread.
        boolean[] done = {false};
        // The lock is taken before callSerially, so the notify cannot come before wait() starts;
        // wait() gives the lock up meanwhile.
        synchronized (done) {
            access().getDisplay().callSerially(() -> { synchronized (done) { done[0] = true; done.notifyAll(); } });
            // If not done within five seconds, the event thread counts as stuck.
            done.wait(5000);
            if (!done[0]) throw new AssertionError("event thread stuck or dead; errors: " + errors);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited " + ms + " ms for " + what + "; showing " + current() + "; errors: " + errors);
            // Polls every 20 ms; the condition runs on this thread, not on the event thread.
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Displayable> T waitForCurrent(Class<T> type, long ms) throws InterruptedException {
        waitFor("a " + type.getSimpleName(), () -> type.isInstance(current()), ms);
        return (T) current();
    }

    /** The commands of a screen in the order added (an Alert without own commands has "OK"). */
    @SuppressWarnings("unchecked")
    public static List<Command> commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands"); // package-private in MicroEmulator
        m.setAccessible(true);
        // A copy, so commands added or removed later don't change the returned list.
        return new ArrayList<>((Vector<Command>) m.invoke(d));
    }

    /** Fires the command labelled {@code label} on the current screen, as its soft key or menu does. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        for (Command c : commands(d)) {
            if (label.equals(c.getLabel()) || label.equals(c.getLongLabel())) {
                access().commandAction(c, d); // calls the screen's CommandListener on this thread
                return;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + d);
    }

    /** Selects row {@code index} of the current List and fires List.SELECT_COMMAND (implicit lists). */
    public static void select(int index) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        // Selected first, so a listener reading getSelectedIndex sees this row.
        list.setSelectedIndex(index, true);
        access().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    /** Device key code of a game action: UP -1, DOWN -2, LEFT -3, RIGHT -4, FIRE -5, GAME_A..D '1' '3' '7' '9'. */
    public static int keyCode(int gameAction) { return DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction); }

    /** Key down: GameCanvas.getKeyStates() sees a game key at once, keyPressed follows on the event thread. */
    public static void press(int keyCode) { access().keyPressed(keyCode); }
    public static void release(int keyCode) { access().keyReleased(keyCode); }

    /** Holds each game key for 200 ms, then lets 100 ms pass: frames of a canvas loop see both. */
    public static void hold(int... gameActions) throws InterruptedException {
        for (int action : gameActions) {
            press(keyCode(action));
            Thread.sleep(200);
            release(keyCode(action));
            Thread.sleep(100);
        }
    }

    /** Press and release, then wait until the screen has handled both. */
    public static void key(int keyCode) throws InterruptedException { press(keyCode); release(keyCode); sync(); }

    /** The whole device screen (176x220; soft-key labels unless full screen), freshly painted. */
    public static BufferedImage screenshot() throws InterruptedException {
        // Repaint, then sync, so the image holds a frame painted after every queued change.
        access().repaint(); sync();
        J2SEMutableImage screen = (J2SEMutableImage) CONTEXT.getDisplayComponent().getDisplayImage();
        // A copy of the display buffer, so later painting leaves the returned image alone.
        BufferedImage copy = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(screen.getImage(), 0, 0, null);
        return copy;
    }
}
