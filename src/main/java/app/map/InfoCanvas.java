/*
 * Shows a scrolling about text, built in onStart from MIDlet properties, the client flags,
 * platform details, the thread count and memory, and polls the keys each frame in onUpdate. Fire
 * or a pointer release returns to the main screen. Pressing left three times and right twice, in
 * any order, swaps the text once for a credits list. The press counters restart with each onStart,
 * but unlocked is never cleared, so one instance shows the credits at most once.
 */
package app.map;

import javax.microedition.lcdui.Image;

import unnamed.AppContext;
import unnamed.ScrollCanvas;

/**
 * About screen showing application and device information.
 */
public final class InfoCanvas extends ScrollCanvas {

    private MobileMain owner;

    private int keyAPresses = 0;
    private int keyBPresses = 0;
    private boolean unlocked = false;

    /**
     * Creates a new instance.
     *
     * @param disp
     */
    public InfoCanvas(MobileMain disp) {
        super();
        setTitle("TVP Mobile Viewer");
        owner = disp;
        try {
            // A missing property or image throws here. The error is dropped and logo stays
            // unchanged, so the screen still opens.
            logo = Image.createImage(AppContext.getAppProperty("MobileViewer-Logo"));
        } catch (Throwable t) {
        }
    }

    public final void onStart() {
        // Memory figures use integer division, so 1,536,000 free bytes show as 1500 kB. They are
        // read once per onStart and are not refreshed while the screen is shown.
        text = AppContext.getAppProperty("MIDlet-Name") + " " + AppContext.getAppProperty("MIDlet-Version")
                + "\n"
                + AppContext.getAppProperty("MIDlet-Vendor")
                + "\n" + " "
                + "\n" + "Client ID: #" + AppContext.getFlags()
                + "\n" + " " + "\n" + "Platform: " + AppContext.getPlatform()
                + " a." + AppContext.getNumAlphaLevels() + "\n" + "Threads: " + Thread.activeCount()
                + "\n" + "Free Memory "
                + Runtime.getRuntime().freeMemory() / 1024 + " kB of "
                + Runtime.getRuntime().totalMemory() / 1024 + " kB";

        keyAPresses = 0;
        keyBPresses = 0;
    }

    protected final void keyPressed(int key) {
        if (key == -11) { // right soft key
            owner.showMainScreen();
        }
    }

    private void close() {
        owner.showMainScreen();
        super.stop();
    }

    protected final void onUpdate() {
        int key = getKeyStates();

        if ((key & FIRE_PRESSED) != 0) {
            close();
        }
        // hidden credits screen: a press counts once, however many frames the key is held
        boolean changed = keysChanged();
        if (changed && (key & LEFT_PRESSED) != 0) {
            keyAPresses++;
        }
        if (changed && (key & RIGHT_PRESSED) != 0) {
            keyBPresses++;
        }
        saveKeys();
        // The counts must match exactly. After four left presses keyAPresses is 4, and this test
        // fails until onStart resets it. unlocked keeps the swap from happening again.
        if (keyAPresses == 3 && keyBPresses == 2 && !unlocked) {
            unlocked = true;
            text = "Contact GPS credits"
                    + "\nPowered by EXAMPLECORP"
                    + "\n "
                    + "\nSoftware"
                    + "\n  Alice Sample"
                    + "\n  * Phone application"
                    + "\n  * Server"
                    + "\n"
                    + "\n   Bob Sample"
                    + "\n  * Phone application"
                    + "\n"
                    + "\n   Carol Sample"
                    + "\n  * Firmware"
                    + "\n "
                    + "\nHardware"
                    + "\n  Dave Sample"
                    + "\n  * Radio"
                    + "\n  * Electronics"
                    + "\n";
            repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        close();
    }
}
