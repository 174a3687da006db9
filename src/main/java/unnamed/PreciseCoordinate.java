/*
 * A Coordinate that also carries horizontal and vertical accuracy, where NaN means unknown. The
 * accuracies appear only in toString. equals is inherited, so two instances that differ only in
 * accuracy compare equal.
 */
package unnamed;

public final class PreciseCoordinate extends Coordinate {

    //--- Private Data Members --------------------------------------------------------------

    private float horizontalAccuracy;
    private float verticalAccuracy;

    //--- Public Constructor ----------------------------------------------------------------

    public PreciseCoordinate(double latitude, double longitude, float altitude,
                             float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);

        // Negative accuracy is rejected, while zero and NaN are accepted. The explicit NaN test
        // keeps "unknown" valid, and since NaN < 0 is false anyway, the test also documents that
        // intent.
        if (!Float.isNaN(horizontalAccuracy) && horizontalAccuracy < 0) {
            throw new IllegalArgumentException("Horizontal accuracy (" + horizontalAccuracy + ") is invalid.");
        }

        this.horizontalAccuracy = horizontalAccuracy;

        if (!Float.isNaN(verticalAccuracy)&& verticalAccuracy < 0) {
            throw new IllegalArgumentException("Vertical accuracy (" + verticalAccuracy + ") is invalid.");
        }

        this.verticalAccuracy = verticalAccuracy;
    }

    //--- Public Methods --------------------------------------------------------------------

    public final String toString() {
        // The base text is extended, so horizontal 5 and vertical NaN give "... ±5.0mH" with no
        // vertical part.
        String res = super.toString();

        if (!Float.isNaN(horizontalAccuracy)) {
            res += " \u00b1" + horizontalAccuracy + "mH";
        }

        if (!Float.isNaN(verticalAccuracy)) {
            res += " \u00b1" + verticalAccuracy + "mV";
        }

        return res;
    }
}
