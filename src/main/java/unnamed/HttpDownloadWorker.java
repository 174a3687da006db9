package unnamed;

import app.map.ProgressSink;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpDownloadWorker implements Runnable {
    private String url;

    private StateWriter listener;

    private ProgressSink progress;

    private volatile boolean running = false;

    private HttpConnection connection;

    private Thread thread;

    public HttpDownloadWorker(StateWriter listener, ProgressSink sink, String url) {
        this.listener = listener;
        this.progress = sink;
        String nonNullUrl = url;
        HttpDownloadWorker self = this;
        if (nonNullUrl == null) {
            throw new IllegalArgumentException("Null URL");
        }
        if (nonNullUrl.startsWith("http://")) {
            self.url = url;
        } else {
            throw new IllegalArgumentException("Missing http:// in URL \"" + nonNullUrl + "\"");
        }
    }

    /**
     * running is set only after the thread is started; run does not read the flag until its
     * half-second wait has ended.
     */
    public final synchronized void start() {
            thread = new Thread(this);
            thread.start();
            running = true;
    }

    /**
     * Called from cancel; clearing running makes isRunning return false, which ends the read loops
     * in run.
     */
    private synchronized void reset() {
    	running = false;
    	thread = null;
    }

    public final void run() {
    	final long MINIMUM_FREE_RESOURCE_TIME = 500L;
		long startTime = System.currentTimeMillis();
		long currentTime;
		// Busy-wait before connecting
		while ((currentTime = System.currentTimeMillis()) - startTime < MINIMUM_FREE_RESOURCE_TIME);
        // If cancel ran during the wait, nothing is opened and no listener method is called.
        if (!this.isRunning())
            return;
        InputStream in = null;
        {
            HttpDownloadWorker self = this;
            try {
                self.progress.setStatus(Messages.getString(Messages.SENDING) + "...");
                self.connection = (HttpConnection) Connector.open(self.url);
        		self.connection.setRequestProperty("Connection", "close");
				in = self.connection.openInputStream();
                self.progress.setStatus(Messages.getString(Messages.RECEIVING) + "...");
                int contentLength = (int) self.connection.getLength();
                self.progress.setStatus(Messages.getString(Messages.RECEIVING)
                        + Messages.getString(Messages.CONTENT_LENGTH) + ": "
                        + contentLength);
                final int BUFFER_SIZE = 1024;
                contentLength = (int) self.connection.getLength();
                byte[] buffer = new byte[BUFFER_SIZE];
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                int bytesReadTotal = 0;
                int bytesRead;
                // getLength gives -1 when the response declares no length; any other value drives
                // the bounded loop below.
                if (contentLength != -1) {
                    while (bytesReadTotal < contentLength && self.isRunning()) {
                        // Never asks for more than the bytes still owed, so a contentLength of
                        // 2500 is read as 1024, 1024 and 452 bytes, and the total stops at exactly
                        // 2500.
                        int bytesToRead = Math.min(BUFFER_SIZE, contentLength - bytesReadTotal);
                        if (!self.isRunning()
                                || (bytesRead = in.read(buffer, 0, bytesToRead)) == -1) {
                            break;
                        }
                        bytesReadTotal += bytesRead;
                        self.progress.setStatus(Messages.getString(Messages.RECEIVING)
                                + ": " + bytesReadTotal + "/" + contentLength
                                + " bytes");
                        self.progress.setProgress(bytesReadTotal, contentLength);
                        bytesOut.write(buffer, 0, bytesRead);
                    }
                    // A stream that ends before the declared length is a failed download.
                    if (bytesReadTotal < contentLength && self.isRunning()) {
                        throw new IOException("Stream ended at " + bytesReadTotal + "/" + contentLength + " bytes");
                    }
                    self.progress.setStatus(Messages.getString(Messages.DOWNLOAD_COMPLETE)
                            + " " + bytesReadTotal + "/" + contentLength
                            + " bytes");
                } else {
                    try {
                        self.progress.setStatus(Messages.getString(Messages.RECEIVING)
                                + ": " + Messages.getString(Messages.UNKNOWN_LENGTH));
                        bytesRead = BUFFER_SIZE;
                        // Unknown length: read until the end of the stream (a short read is not the end)
                        while (bytesRead != -1) {
                            if (!self.isRunning()) {
                                break;
                            }
                            // A read of zero bytes adds nothing but keeps the loop going; only -1
                            // ends it.
                            bytesRead = in.read(buffer, 0, BUFFER_SIZE);
                            if (bytesRead > 0) {
                                bytesReadTotal += bytesRead;
                                bytesOut.write(buffer, 0, bytesRead);
                            }
                            self.progress.setStatus(Messages.getString(Messages.RECEIVING)
                                    + ": " + bytesReadTotal + " bytes");
                        }
                        self.progress.setStatus(Messages.getString(Messages.DOWNLOAD_COMPLETE)
                                + " " + bytesReadTotal + "/" + contentLength
                                + " bytes");
                    } catch (Exception ex) {
                        self.progress.setStatus(ex.toString() + "(" + ex.getMessage() + ")");
                        Log.error("HttpDownloadWorker::connect()", ex);
                        // The error ends the download as with a known length, not in onResponse.
                        throw ex;
                    }
                }
                // The whole body is gathered in memory before delivery, so the listener gets one
                // array and never partial chunks.
                byte[] result = bytesOut.toByteArray();
                bytesOut.close();
                // A cancel during reading clears running, so the collected bytes are dropped and
                // onStop is reported instead.
                if (self.isRunning()) {
                    self.listener.onResponse(result);
                }
                else {
                	self.listener.onStop();
                }
            } catch (SecurityException ex) {
                // A connection the user does not allow fails the download, as an I/O error does.
                if (self.isRunning()) {
                    self.listener.showException(new IOException(ex.toString()));
                    self.cancel();
                }
                Log.error("HttpDownloadWorker::connect()", ex);
            } catch (IOException ex) {
            	// The failure is reported only while running; one that follows a cancel is only
            	// logged.
            	if (self.isRunning()) {
                    self.listener.showException(ex);
                    self.cancel();
                }
                Log.error("HttpDownloadWorker::connect()", ex);
            } catch (Throwable ex) {
                // Any other error, runtime ones included, is logged without telling the listener.
                Log.error("HttpDownloadWorker::connect()", ex);
            } finally {
                // The finally block runs on every exit path: it closes the stream and the
                // connection, drops the thread reference and requests garbage collection to free
                // the buffers.
                Runtime.getRuntime().gc();
				if (in != null) {
					try {
						in.close();
						Runtime.getRuntime().gc();
					} catch (Exception e) {
						Log.error("HttpDownloadWorker::connect Failed to close in", e);
					}
				}
				if (this.connection != null) {
					try {
						this.connection.close();
						Runtime.getRuntime().gc();
					} catch (Exception e) {
						Log.error("HttpDownloadWorker::connect Failed to close mConn", e);
					}
				}
				if (this.thread != null) {
					this.thread = null;
				}
	        }
        }
    }

    /**
     * Returns true only while the flag is set and the worker thread is alive. A finished thread
     * clears the flag as a side effect, so later calls return false at once.
     */
    public final boolean isRunning() {
        if (this.running) {
            try {
                if (this.thread.isAlive()) {
                	return true;
            	} else {
            			this.running = false;
            	}
            } catch (Exception ex) {
                Log.error("HttpDownloadWorker::runs()", ex);
            }
        }
    	return false;
    }

    /**
     * Closing the connection can unblock a read in run. onStop and reset still run if close
     * throws, and onStop fires whether or not a download was in progress.
     */
    public final void cancel() {
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (IOException ex) {
            Log.error("HttpDownloadWorker::runs()", ex);
        } finally {
            this.listener.onStop();
            this.reset();
        }
    }
}
