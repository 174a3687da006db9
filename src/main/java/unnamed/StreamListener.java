/*
 * Callbacks for raw data chunks, a read error and end of stream.
 */
package unnamed;

import java.io.IOException;

public interface StreamListener {

    //--- Public Methods ----------------------------------------------------------------------

    public void onData(byte[] data);

    public void onError(IOException error);

    public void onEnd();
}
