/*
 * Callbacks for device discovery results, completion and an opened GpsConnection.
 */
package unnamed;

public interface DeviceListener {

    //--- Public Methods --------------------------------------------------------------------

    public void onDone();

    public void onDevices(String[][] devices);

    public void onConnected(GpsConnection connection);
}
