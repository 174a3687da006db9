// Stand-in for an open Bluetooth serial link to a GPS receiver (no Bluetooth radio here).
// Streams an NMEA file in groups, one group per second, looping at the end. A group starts at
// each line whose sentence type equals the file's first line (e.g. every $GPRMC).
// Lines are sent with CRLF ends. After close() reads return -1.
package org.microemu.cldc.btspp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;
import javax.microedition.io.StreamConnection;

public class NmeaLink implements StreamConnection {
    private static final long GROUP_PERIOD_MS = 1000;

    private final byte[][] groups;
    private final Input input = new Input();
    private boolean closed = false;

    NmeaLink(File nmeaFile) throws IOException {
        groups = readGroups(nmeaFile);
    }

    private static byte[][] readGroups(File file) throws IOException {
        Vector groups = new Vector();
        ByteArrayOutputStream group = new ByteArrayOutputStream();
        String firstType = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "US-ASCII"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                int comma = line.indexOf(',');
                String type = comma < 0 ? line : line.substring(0, comma);
                if (firstType == null) {
                    firstType = type;
                } else if (type.equals(firstType) && group.size() > 0) {
                    groups.addElement(group.toByteArray());
                    group.reset();
                }
                byte[] bytes = (line + "\r\n").getBytes("US-ASCII");
                group.write(bytes, 0, bytes.length);
            }
        } finally {
            in.close();
        }
        if (group.size() > 0) {
            groups.addElement(group.toByteArray());
        }
        if (groups.isEmpty()) {
            throw new IOException("no NMEA sentences in " + file);
        }
        byte[][] result = new byte[groups.size()][];
        groups.copyInto(result);
        return result;
    }

    public InputStream openInputStream() throws IOException {
        checkOpen();
        return input;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    /**
     * Output is refused in this stub, whereas a real Bluetooth serial (btspp) StreamConnection is
     * two-way and also gives an output stream and data output stream.
     */
    public OutputStream openOutputStream() throws IOException {
        throw new IOException("output not supported by the GPS stand-in");
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        throw new IOException("output not supported by the GPS stand-in");
    }

    /**
     * Closing the link in this stub makes reads on streams already handed out return -1 at once;
     * under the Generic Connection Framework, open streams instead keep the connection open until
     * they are closed themselves.
     */
    public void close() throws IOException {
        synchronized (input) {
            closed = true;
            input.notifyAll();
        }
    }

    private void checkOpen() throws IOException {
        synchronized (input) {
            if (closed) {
                throw new IOException("connection closed");
            }
        }
    }

    /** Hands out the current group; the next one becomes due one period after the last. */
    private final class Input extends InputStream {
        private int group = -1;
        private int pos = 0;
        private long nextDue = 0;

        /** Waits until bytes are at hand; false once the link is closed. */
        private boolean fill() throws IOException {
            while (!closed && (group < 0 || pos >= groups[group].length)) {
                long left = nextDue - System.currentTimeMillis();
                if (left > 0) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        throw new java.io.InterruptedIOException("read interrupted");
                    }
                    continue;
                }
                group = (group + 1) % groups.length;
                pos = 0;
                nextDue = Math.max(nextDue, System.currentTimeMillis()) + GROUP_PERIOD_MS;
            }
            return !closed;
        }

        public synchronized int read() throws IOException {
            if (!fill()) {
                return -1;
            }
            return groups[group][pos++] & 0xff;
        }

        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!fill()) {
                return -1;
            }
            int n = Math.min(len, groups[group].length - pos);
            System.arraycopy(groups[group], pos, b, off, n);
            pos += n;
            return n;
        }

        public synchronized int available() {
            return closed || group < 0 ? 0 : groups[group].length - pos;
        }

        /**
         * Closing this stream closes the whole link in this stub; in the Generic Connection
         * Framework, closing a stream does not close its connection.
         */
        public void close() throws IOException {
            NmeaLink.this.close();
        }
    }
}
