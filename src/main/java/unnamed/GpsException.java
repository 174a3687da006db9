package unnamed;

/**
 * A GPS source could not be connected.
 */
public final class GpsException extends Exception {

    /**
     * LocationGps prefixes the provider's reason with "Location API: ".
     */
    public GpsException(String message) {
        super(message);
    }
}
