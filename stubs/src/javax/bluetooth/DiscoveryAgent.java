// Stand-in for the JSR-82 Bluetooth API (no Bluetooth radio here); runs on MicroEmulator's classpath only.
// The devices come from the list named by the system property "bluetooth.devices"
// (format in org.microemu.cldc.btspp.DeviceTable); unset property: an inquiry finds nothing.
package javax.bluetooth;

import java.io.IOException;
import org.microemu.cldc.btspp.DeviceTable;

/** Runs device inquiries. */
public class DiscoveryAgent {
    public static final int GIAC = 0x9E8B33;

    private static final long DEVICE_DELAY_MS = 300;

    DiscoveryAgent() {
    }

    /**
     * Reads the device list now (an unreadable list throws), then a thread reports each device
     * and finishes with inquiryCompleted(INQUIRY_COMPLETED). The access code is ignored.
     */
    public boolean startInquiry(int accessCode, final DiscoveryListener listener) throws BluetoothStateException {
        // Any access code is taken here; JSR-82 rejects one outside the inquiry access code range
        // with IllegalArgumentException.
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        final DeviceTable.Device[] devices;
        try {
            devices = DeviceTable.read();
        } catch (IOException e) {
            throw new BluetoothStateException("cannot read device list: " + e.getMessage());
        }
        Thread t = new Thread("bluetooth-inquiry-stand-in") {
            public void run() {
                if (devices != null) {
                    for (int i = 0; i < devices.length; i++) {
                        pause();
                        listener.deviceDiscovered(new RemoteDevice(devices[i].address, devices[i].name),
                                new DeviceClass());
                    }
                }
                pause();
                listener.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED);
            }
        };
        t.setDaemon(true);
        t.start();
        return true;
    }

    private static void pause() {
        try {
            Thread.sleep(DEVICE_DELAY_MS);
        } catch (InterruptedException ignored) {
        }
    }
}
