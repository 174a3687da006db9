// Stand-in for a Bluetooth serial (btspp://) link to a GPS receiver (no Bluetooth radio here).
// MicroEmulator's Connector looks up org.microemu.cldc.<scheme>.Connection for a URL scheme.
// The address is looked up in the "bluetooth.devices" list (see DeviceTable); only channel 1 answers.
package org.microemu.cldc.btspp;

import java.io.IOException;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    /** name: e.g. "btspp://00A0961E4C21:1;master=false;encrypt=false;authenticate=false". */
    public javax.microedition.io.Connection open(String name) throws IOException {
        String rest = name;
        if (rest.regionMatches(true, 0, "btspp://", 0, 8)) {
            rest = rest.substring(8);
        }
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            rest = rest.substring(0, semi);
        }
        int colon = rest.indexOf(':');
        if (colon < 0) {
            throw new IOException("connection refused: no channel in " + name);
        }
        String address = rest.substring(0, colon);
        String channel = rest.substring(colon + 1);
        DeviceTable.Device device = DeviceTable.find(address);
        if (device == null) {
            throw new IOException("connection refused: no device " + address);
        }
        if (!channel.equals("1")) {
            throw new IOException("connection refused: " + address + " has no service on channel " + channel);
        }
        return new NmeaLink(device.nmeaFile);
    }
}
