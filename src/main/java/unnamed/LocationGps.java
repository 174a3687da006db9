package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * GPS source over the phone's Location API. The provider's callbacks are posted to a Mailbox by
 * LocationUpdateListener, and a worker thread hands them to the callback as fixes.
 */
final class LocationGps extends GpsConnection implements Runnable {

    //--- Public Static Methods ---------------------------------------------------------------

    /**
     * Returns null when the phone has no provider that meets the accuracy limit.
     */
    public static GpsConnection connect(GpsConfig config) throws GpsException {
        Criteria criteria = new Criteria();
        // The accuracy limit, in metres, picks which provider is acceptable.
        criteria.setHorizontalAccuracy(config.getLimit());
        try {
            LocationProvider provider = LocationProvider.getInstance(criteria);
            // getInstance gives null when no provider meets the criteria.
            return provider == null ? null : new LocationGps(provider);
        } catch (LocationException ex) {
            // Wrapped so callers handle only GpsException.
            throw new GpsException("Location API: " + ex.getMessage());
        }
    }

    //--- Private Data Members ----------------------------------------------------------------

    private final LocationProvider provider;
    private final Mailbox updateHandler = new Mailbox();
    private boolean locationReceived = false;
    private ConnectionCallback callback;
    private Thread worker;

    private LocationGps(LocationProvider provider) {
        this.provider = provider;
    }

    //--- Public Methods (GpsConnection interface) --------------------------------------------

    public final void send(ConnectionCallback callback, int interval, int timeout, int maxage) {
        this.callback = callback;
        // The worker starts once; later calls only swap the callback and the provider's listener.
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
        // The new listener replaces any earlier one on the provider.
        provider.setLocationListener(new LocationUpdateListener(this), interval, timeout, maxage);
    }

    public final void stop() {
        // A null listener ends the provider's updates.
        provider.setLocationListener(null, -1, -1, -1);
        provider.reset();
        // Cleared before the wake-up below, so the worker sees it is no longer wanted and exits.
        worker = null;
        // wakes the worker so that it sees it is no longer wanted
        updateHandler.exchange(new Integer(LocationProvider.OUT_OF_SERVICE));
    }

    /**
     * A valid location becomes a fix with its coordinates; an invalid one, or the first state
     * change after a location, becomes a fix without a position.
     */
    public final void run() {
        try {
            while (worker == Thread.currentThread()) {
                Object update = updateHandler.take();
                // Checked again after take(), because stop() may have cleared worker while this
                // thread waited; the update that woke it is dropped.
                if (worker != Thread.currentThread()) {
                    break;
                }
                if (update instanceof Location) {
                    Location location = (Location) update;
                    Coordinate coordinate = null;
                    if (location.isValid()) {
                        QualifiedCoordinates c = location.getQualifiedCoordinates();
                        coordinate = new PreciseCoordinate(c.getLatitude(), c.getLongitude(), c.getAltitude(),
                                c.getHorizontalAccuracy(), c.getVerticalAccuracy());
                    }
                    callback.onConnection(this, new Fix(coordinate, location.getTimestamp()));
                } else if (locationReceived) {
                    locationReceived = false;
                    // A state change carries no timestamp, so the current time is used.
                    callback.onConnection(this, new Fix(null, System.currentTimeMillis()));
                }
            }
        } catch (InterruptedException ex) {
            Log.warn("Location updates ended", ex);
        }
    }

    //--- Static accessors for LocationUpdateListener -----------------------------------------

    static Mailbox getUpdateHandler(LocationGps gps) {
        return gps.updateHandler;
    }

    static void setLocationReceived(LocationGps gps, boolean received) {
        gps.locationReceived = received;
    }

    /**
     * One position report.
     */
    private static final class Fix implements MapSource {

        private final Coordinate coordinate;
        private final long timestamp;

        /**
         * A null coordinate means the report has no position.
         */
        Fix(Coordinate coordinate, long timestamp) {
            this.coordinate = coordinate;
            this.timestamp = timestamp;
        }

        public Coordinate getMap() {
            return coordinate;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
