/*
 * Callback given to GpsConnection.send; onConnection receives a connection and a MapSource fix.
 */
package unnamed;

public interface ConnectionCallback {

    //--- Public Methods ----------------------------------------------------------------------

    public void onConnection(GpsConnection connection, MapSource fix);
}
