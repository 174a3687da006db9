// Stand-in for the JSR-179 Location API (no phone GPS here); runs on MicroEmulator's classpath only.
package javax.microedition.location;

/** WGS84 position with accuracies in metres; unknown altitude or vertical accuracy is NaN. */
public class QualifiedCoordinates {
    private final double latitude;
    private final double longitude;
    private final float altitude;
    private final float horizontalAccuracy;
    private final float verticalAccuracy;

    /**
     * Unchecked here; JSR-179 rejects latitude beyond ±90 or longitude beyond ±180.
     */
    QualifiedCoordinates(double latitude, double longitude, float altitude,
                         float horizontalAccuracy, float verticalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }
}
