package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base for readers that fetch a URL on a background thread and parse the stream, with results
 * delivered to the listener.
 */
public abstract class AsyncStreamReader {

    //--- Protected Data Members --------------------------------------------------------------

    /** Current listener for this reader */
    protected LoadListener listener;

    //--- Private Data Members ----------------------------------------------------------------

    /** Current thread if any */
    private Thread thread;

    /** Stream associated with the web connection if any */
    InputStream input;

    //--- Public Methods ----------------------------------------------------------------------

    public final void setListener(LoadListener listener) {
        // Must be set before start, because parse and onError call the listener without a null
        // check.
        this.listener = listener;
    }

    public void start(String url) {
        // Each call creates and starts a new thread. The field then refers only to the latest one.
        thread = new UrlFetchThread(this, url);
        thread.start();
    }

    public abstract void parse(InputStream in) throws IOException;

    //--- Protected Methods -------------------------------------------------------------------

    protected abstract void onError(IOException error);

    /**
     * Static accessors let the fetch thread read and clear the worker, as in LoginClient.
     */
    static Thread getWorker(AsyncStreamReader reader) {
        return reader.thread;
    }

    static void setWorker(AsyncStreamReader reader, Thread t) {
        reader.thread = t;
    }
}
