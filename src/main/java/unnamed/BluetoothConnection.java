package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The serial link to a Bluetooth GPS receiver: a reader thread takes the NMEA stream, the
 * parser turns it into fixes, and the newest fix goes to the callback at most once per interval.
 * A Watchdog interrupts a read that hangs; the link ends, with status 3, on close, error or end
 * of stream.
 */
final class BluetoothConnection implements Runnable, StreamListener {

    private final BluetoothGps owner;
    private final String url;
    private final NmeaParser parser = new NmeaParser();
    private StreamConnection connection;
    private InputStream input;
    private ConnectionCallback callback;
    private long interval;
    private long lastSent;

    BluetoothConnection(BluetoothGps owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    final void open() throws IOException {
        connection = (StreamConnection) Connector.open(url);
        try {
            input = connection.openInputStream();
        } catch (IOException ex) {
            // A failed input stream closes the connection before the error is rethrown, so open()
            // leaves nothing half open.
            connection.close();
            throw ex;
        }
        // The reader thread starts only once both the connection and its stream are open.
        new Thread(this).start();
    }

    /**
     * interval is in seconds; a null callback stops the delivery.
     */
    final synchronized void send(ConnectionCallback callback, int interval) {
        this.callback = callback;
        // Multiplied as a long, so 5 seconds becomes 5000 ms without int overflow.
        this.interval = interval * 1000L;
    }

    final void close() {
        owner.setStatus(3);
        try {
            input.close();
            connection.close();
        } catch (IOException ex) {
            Log.warn("Closing " + url, ex);
        }
    }

    public final void run() {
        Watchdog watchdog = new Watchdog(Thread.currentThread(), (short) 3100);
        watchdog.start();
        byte[] buffer = new byte[256];
        try {
            int length;
            // Status is checked before each read, so a close() stops the loop once the current
            // read returns.
            while (owner.getStatus() != 3 && (length = input.read(buffer)) != -1) {
                // one wake-up ends the timed wait for this read, the next arms it for the next one
                watchdog.wakeUp();
                // Copies only the bytes read, because the 256-byte buffer is reused for the next
                // read.
                byte[] data = new byte[length];
                System.arraycopy(buffer, 0, data, 0, length);
                onData(data);
                watchdog.wakeUp();
            }
            onEnd();
        } catch (IOException ex) {
            onError(ex);
        } finally {
            watchdog.cancel(true);
        }
    }

    //--- Public Methods (StreamListener interface) -------------------------------------------

    public final void onData(byte[] data) {
        // A chunk for which feed returns 0 delivers nothing.
        if (parser.feed(data, data.length) == 0) {
            return;
        }
        ConnectionCallback target;
        synchronized (this) {
            long now = System.currentTimeMillis();
            // lastSent starts at 0, so the first fix goes out at once; with interval 0 every fix
            // goes out.
            if (callback == null || now - lastSent < interval) {
                return;
            }
            lastSent = now;
            target = callback;
        }
        // Called outside the lock with the callback taken under it, so a slow callback never
        // blocks send().
        target.onConnection(owner, parser.getLastFix());
    }

    public final void onError(IOException error) {
        // close() sets status 3 before closing the stream, so the IOException it causes in read is
        // not reported as a lost link.
        if (owner.getStatus() != 3) {
            Log.warn("Bluetooth GPS link lost: " + url, error);
            close();
        }
    }

    public final void onEnd() {
        if (owner.getStatus() != 3) {
            Log.debug("Bluetooth GPS stream ended: " + url);
            close();
        }
    }
}
