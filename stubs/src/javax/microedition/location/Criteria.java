// Stand-in for the JSR-179 Location API (no phone GPS here); runs on MicroEmulator's classpath only.
package javax.microedition.location;

/** Selection criteria for a provider. Only the horizontal accuracy is kept; the stand-in ignores it. */
public class Criteria {
    private int horizontalAccuracy;

    public void setHorizontalAccuracy(int metres) {
        horizontalAccuracy = metres;
    }
}
