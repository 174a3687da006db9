/*
 * Base type for GPS sources, with static helpers for finding and opening one. connect tries the
 * Location API source first when the config prefers it and the API is present, then falls back to
 * Bluetooth. discoverDevices lists Bluetooth devices. Both optional APIs are detected by loading a
 * class by name, and subclasses supply send and stop.
 */
package unnamed;

public abstract class GpsConnection {

    //--- Public Static Methods ---------------------------------------------------------------

    public static String[][] discoverDevices() {
        // null means the Bluetooth API is absent or discovery could not be set up, so callers must
        // handle null as well as an empty result.
        if (!hasBluetooth()) {
            return null;
        }

        BluetoothDeviceSearch discovery;
        try {
            // The class is loaded by name only after hasBluetooth succeeded. Any failure to load
            // or instantiate it is logged and reported as null.
            discovery = (BluetoothDeviceSearch)Class.forName("unnamed.BluetoothDeviceSearch").newInstance();
        } catch (Exception ex) {
            Log.warn("Cannot discover Bluetooth devices", ex);
            return null;
        }

        return discovery.discover();
    }

    public static GpsConnection connect(GpsConfig config) throws GpsException {
        GpsConnection location = null;

        GpsException lex = null;

        // location API is available in the environment and preferred; try it before Bluetooth
        if (config.preferLocationApi() && hasLocation()) {
            try {
                location = LocationGps.connect(config);
            } catch (GpsException ex) {
                lex = ex;
            }
        }

        // Bluetooth is also tried when the Location API returned null without throwing. A stored
        // Location API exception is dropped if Bluetooth then returns null without throwing.
        if (location == null) {
            try {
                location = BluetoothGps.connect(config);
            } catch (GpsException bex) {
                // throw the Location API exception, if given
                if (lex != null) throw lex;
                throw bex;
            }
        }

        // This can be null when neither source connected and nothing threw, for example when
        // Bluetooth is not configured.
        return location;
    }

    private static boolean hasLocation() {
        try {
            // Throwable is caught because a missing class can show up as an Exception or as a
            // linkage Error.
            Class.forName("javax.microedition.location.LocationProvider");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    private static boolean hasBluetooth() {
        try {
            Class.forName("javax.bluetooth.LocalDevice");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    //--- Public Methods ----------------------------------------------------------------------

    public abstract void stop();

    public abstract void send(ConnectionCallback callback,
                              int interval, int timeout, int maxage);

    //--- Protected Constructor ---------------------------------------------------------------

    protected GpsConnection() {
    }
}
