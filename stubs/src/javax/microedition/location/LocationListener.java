// Stand-in for the JSR-179 Location API (no phone GPS here); runs on MicroEmulator's classpath only.
package javax.microedition.location;

/** Receives periodic locations and state changes from a LocationProvider. */
public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
