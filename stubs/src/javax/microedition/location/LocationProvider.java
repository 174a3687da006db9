// Stand-in for the JSR-179 Location API (no phone GPS here); runs on MicroEmulator's classpath only.
// Positions come from the text file named by the system property "location.fixes":
// one fix per line "latitude longitude [altitude]" in decimal degrees (metres); '#' starts a comment.
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/** Replays the fixes of the file in order, one per interval, looping back to the first. */
public class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    private static final float HORIZONTAL_ACCURACY = 10f;
    private static final float VERTICAL_ACCURACY = 15f;

    private final double[][] fixes;
    private int next = 0;
    private Thread worker = null;

    LocationProvider(double[][] fixes) {
        this.fixes = fixes;
    }

    /**
     * Returns null when "location.fixes" is unset (no provider on this phone); throws when the
     * file cannot be read or holds no fix.
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        // Criteria are ignored; JSR-179 gives null when no provider meets them.
        String path = System.getProperty("location.fixes");
        if (path == null || path.length() == 0) {
            return null;
        }
        Vector rows = new Vector();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            int lineNo = 0;
            while ((line = in.readLine()) != null) {
                lineNo++;
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                String[] parts = line.trim().split("[\\s,]+");
                if (parts.length == 1 && parts[0].length() == 0) {
                    continue;
                }
                if (parts.length < 2 || parts.length > 3) {
                    throw new LocationException(path + ":" + lineNo + ": expected 'latitude longitude [altitude]'");
                }
                double[] fix = new double[] {0, 0, Double.NaN};
                for (int i = 0; i < parts.length; i++) {
                    fix[i] = Double.parseDouble(parts[i]);
                }
                rows.addElement(fix);
            }
        } catch (NumberFormatException e) {
            throw new LocationException(path + ": bad number: " + e.getMessage());
        } catch (IOException e) {
            throw new LocationException("cannot read " + path + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (rows.isEmpty()) {
            throw new LocationException(path + ": no fixes");
        }
        double[][] fixes = new double[rows.size()][];
        rows.copyInto(fixes);
        return new LocationProvider(fixes);
    }

    /**
     * Starts delivering one Location per interval seconds (-1 or less than 1: one second) on a
     * daemon thread; timeout and maxAge are ignored. A null listener stops the updates.
     */
    public synchronized void setLocationListener(final LocationListener listener, int interval,
                                                 int timeout, int maxAge) {
        worker = null;
        notifyAll();
        if (listener == null) {
            return;
        }
        // Interval 0 still sends a fix each second; JSR-179 then sends only state changes, and
        // rejects intervals below -1.
        final long periodMs = (interval < 1 ? 1 : interval) * 1000L;
        Thread t = new Thread("location-stand-in") {
            public void run() {
                deliver(this, listener, periodMs);
            }
        };
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    /** Stops any pending delivery. */
    public synchronized void reset() {
        worker = null;
        notifyAll();
    }

    private void deliver(Thread self, LocationListener listener, long periodMs) {
        while (true) {
            Location location;
            synchronized (this) {
                if (worker != self) {
                    return;
                }
                double[] fix = fixes[next];
                next = (next + 1) % fixes.length;
                float altitude = (float) fix[2];
                QualifiedCoordinates qc = new QualifiedCoordinates(fix[0], fix[1], altitude,
                        HORIZONTAL_ACCURACY, Float.isNaN(altitude) ? Float.NaN : VERTICAL_ACCURACY);
                location = new Location(qc, System.currentTimeMillis());
            }
            listener.locationUpdated(this, location);
            synchronized (this) {
                long until = System.currentTimeMillis() + periodMs;
                long left;
                while (worker == self && (left = until - System.currentTimeMillis()) > 0) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
