package unnamed;

import java.io.IOException;

/**
 * Single shared Bluetooth GPS link. connect hands out at most one instance and refuses a second
 * call while the static instance is set; stop clears it, so the link can be opened again.
 */
final class BluetoothGps extends GpsConnection {

    //--- Static Data Members -----------------------------------------------------------------

    private static BluetoothGps instance = null;

    //--- Public Static Methods ---------------------------------------------------------------

    public static GpsConnection connect(GpsConfig config) throws GpsException {
        // Only one instance may exist. A second connect fails rather than sharing the open link.
        if (instance != null) {
            throw new GpsException("Bluetooth GPS socket already in use.");

        } else if (config.getLimit() <= 0 || config.getAddress() == null) {
            // A non-positive limit or a missing address means Bluetooth is not configured. null
            // tells the caller that no connection was made.
            return null;
        }

        //--- Create the supporting instance of the Bluetooth GPS connection instance -----------

        String addr = config.getAddress();
        if (instance == null) {
            try {
                instance = new BluetoothGps(addr, null);
            } catch (IOException ex) {
                throw new GpsException("Bluetooth GPS " + addr + ": " + ex.getMessage());
            }
        }

        return instance;
    }

    //--- Private Data Members ----------------------------------------------------------------

    private BluetoothConnection connection = null;
    private String url = null;
    private int status = 2;

    //--- Private Constructor -----------------------------------------------------------------

    private BluetoothGps(String address, String hint) throws IOException {
        // try channels 1 and 2 in turn
        for (int channel = 1; channel <= 2; channel++) {
            // Channels 1 and then 2 are tried. The first that opens wins, and only the failure of
            // channel 2 is rethrown.
            try {
                String channelString = Integer.toString(channel);

                if (channelString == null || address == null) {
                    url = null;
                } else {
                    StringBuffer temp = new StringBuffer();

                    if (!address.substring(0, 8).equalsIgnoreCase("btspp://")) {
                        temp.append("btspp://");
                    }

                    temp.append(address);

                    if (address.indexOf(':', 9) < 0) {
                        temp.append(':').append(channelString);
                    }

                    // Any ';' means parameters are already given, so none of the defaults are
                    // added.
                    if (address.indexOf(';') < 0) {
                        temp.append(";master=false;encrypt=false;authenticate=false");
                    }

                    url = temp.toString();
                }

                BluetoothConnection opened = new BluetoothConnection(this, url);
                opened.open();
                // connection is assigned only after open succeeds, so a failed channel never
                // leaves a half-open link in the field.
                connection = opened;
                return;

            } catch (IOException ex) {
                if (Log.isTraceEnabled()) {
                    Log.trace("Channel ID = " + channel + " failed:  " + ex.toString());
                }

                if (channel == 2) {
                    throw ex;
                }
            }
        }
    }

    //--- Public Methods ----------------------------------------------------------------------

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    //--- Public Methods (GpsConnection interface) --------------------------------------------

    public final void send(ConnectionCallback callback, int interval, int ttff, int ttnf) {
        connection.send(callback, interval);
    }

    public final void stop() {
        if (connection != null) {
            connection.close();
            status = 3;
            connection.send(null, -1);
            instance = null;
        }
    }
}
