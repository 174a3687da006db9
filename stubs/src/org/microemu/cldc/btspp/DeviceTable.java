// Stand-in helper for the JSR-82 Bluetooth stand-ins (no Bluetooth radio here); not a MIDP/JSR API class.
// Reads the device list named by the system property "bluetooth.devices": one device per line
//   ADDRESS NAME WITH SPACES => NMEA-FILE
// ADDRESS is 12 hex digits; NMEA-FILE is relative to the list's folder unless absolute;
// blank lines and lines starting with '#' are skipped.
package org.microemu.cldc.btspp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class DeviceTable {
    public static final String PROPERTY = "bluetooth.devices";

    /** One row: address (upper case), friendly name, NMEA file. */
    public static final class Device {
        public final String address;
        public final String name;
        public final File nmeaFile;

        Device(String address, String name, File nmeaFile) {
            this.address = address;
            this.name = name;
            this.nmeaFile = nmeaFile;
        }
    }

    private DeviceTable() {
    }

    /** The devices of the list, or null when the property is unset. */
    public static Device[] read() throws IOException {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.length() == 0) {
            return null;
        }
        File list = new File(path);
        Vector rows = new Vector();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(list), "UTF-8"));
        try {
            String line;
            int lineNo = 0;
            while ((line = in.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int arrow = line.indexOf("=>");
                int space = line.indexOf(' ');
                if (arrow < 0 || space < 0 || space > arrow) {
                    throw new IOException(path + ":" + lineNo + ": expected 'ADDRESS NAME => NMEA-FILE'");
                }
                String address = line.substring(0, space).toUpperCase();
                if (!address.matches("[0-9A-F]{12}")) {
                    throw new IOException(path + ":" + lineNo + ": address must be 12 hex digits");
                }
                String name = line.substring(space, arrow).trim();
                File nmea = new File(line.substring(arrow + 2).trim());
                if (!nmea.isAbsolute()) {
                    nmea = new File(list.getAbsoluteFile().getParentFile(), nmea.getPath());
                }
                rows.addElement(new Device(address, name, nmea));
            }
        } finally {
            in.close();
        }
        Device[] devices = new Device[rows.size()];
        rows.copyInto(devices);
        return devices;
    }

    /** The device with this address, or null when the list is unset or lacks it. */
    public static Device find(String address) throws IOException {
        Device[] devices = read();
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                if (devices[i].address.equalsIgnoreCase(address)) {
                    return devices[i];
                }
            }
        }
        return null;
    }
}
