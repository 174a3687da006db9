/*
 * Holds a latitude and longitude in degrees, plus an altitude where NaN means unknown. The
 * constructor checks the ranges once, and no setters exist, so the values stay fixed after
 * construction. equals compares the fields within a small tolerance. toString prints unsigned
 * values with hemisphere letters.
 */
package unnamed;

public class Coordinate {

    //--- Private Data Members --------------------------------------------------------------

    private float altitude;
    private double latitude;
    private double longitude;

    //--- Public Constructors ---------------------------------------------------------------

    public Coordinate(double latitude, double longitude, float altitude) {
        // Latitude must lie in [-90, 90): -90 is accepted, while 90 and NaN are rejected. NaN
        // needs its own test because every comparison with NaN is false, so it would pass the
        // range checks.
        if (Double.isNaN(latitude)
            || latitude < -90
            || latitude >= 90) {
            throw new IllegalArgumentException("Latitude (" + latitude + ") is invalid.");
        }

        this.latitude = latitude;

        // Longitude uses the same half-open rule on [-180, 180): -180 passes, while 180 and NaN
        // throw.
        if (Double.isNaN(longitude)
            || longitude < -180
            || longitude >= 180) {
            throw new IllegalArgumentException("Longitude (" + longitude + ") is invalid.");
        }

        this.longitude = longitude;
        // Altitude is not range-checked, and NaN is allowed; equals and toString treat NaN as "no
        // altitude".
        this.altitude = altitude;
    }

    //--- Public Methods --------------------------------------------------------------------

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    //--- Public Methods (Object Interface) -------------------------------------------------

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else if (!(that instanceof Coordinate)) {
            return false;
        }

        // cast it on the way in
        Coordinate other = (Coordinate)that;

        // The same tolerance applies to degrees and to the altitude value. For example, latitudes
        // 10.0000005 and 10.0 compare equal, but 10.00001 and 10.0 do not.
        final double epsilon = 0.000001;

        // must be equal within epsilon
        if ((latitude < other.latitude - epsilon)
            || (latitude > other.latitude + epsilon)) {
            return false;
        } else if ((longitude < other.longitude - epsilon)
                   || (longitude > other.longitude + epsilon)) {
            return false;
        }

        // Because NaN never equals itself, the altitude cases are settled explicitly. Two NaN
        // altitudes are equal, while NaN against a number is unequal.
        if (Float.isNaN(this.altitude) && !Float.isNaN(other.altitude)) {
            return false;
        } else if (!Float.isNaN(this.altitude) && Float.isNaN(other.altitude)) {
            return false;
        } else if (Float.isNaN(this.altitude) && Float.isNaN(other.altitude)) {
            return true;
        } else if ((this.altitude < other.altitude - epsilon)
                   || (this.altitude > other.altitude + epsilon)) {
            return false;
        } else {
            return true;
        }
    }

    public String toString() {

        String res = "";

        // The sign becomes a letter, so (-33.5, 151.2, NaN) prints "33.5°S 151.2°E". Zero counts
        // as north or east.
        if (latitude >= 0) res += (latitude) + "\u00b0N ";
        else res += (-1 * latitude) + "\u00b0S ";

        if (longitude >= 0) res += (longitude) + "\u00b0E";
        else res += (-1 * longitude) + "\u00b0W";

        if (!Float.isNaN(altitude)) res += " " + altitude + "m";

        return res;
    }
}
