// Stand-in for the JSR-179 Location API (no phone GPS here); runs on MicroEmulator's classpath only.
package javax.microedition.location;

/** One fix delivered by the provider. */
public class Location {
    private final QualifiedCoordinates coordinates;
    private final long timestamp;

    Location(QualifiedCoordinates coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    /** Time of the fix in milliseconds since 1970. */
    public long getTimestamp() {
        return timestamp;
    }
}
