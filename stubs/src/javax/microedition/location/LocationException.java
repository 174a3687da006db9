// Stand-in for the JSR-179 Location API (no phone GPS here); runs on MicroEmulator's classpath only.
package javax.microedition.location;

/** Thrown when the location provider cannot be set up. */
public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
