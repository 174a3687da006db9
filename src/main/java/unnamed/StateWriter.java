package unnamed;

import java.io.IOException;

/**
 * Receives the outcome of an HttpDownloadWorker: the downloaded bytes, the end of a cancelled
 * download, or the error that ended it.
 */
public interface StateWriter {

    public void onResponse(byte[] data);

    /**
     * A cancelled download ends here instead of in onResponse.
     */
    public void onStop();

    public void showException(IOException error);
}
