package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;

/**
 * Bluetooth device search: one general inquiry, giving a row of {name, address} for each device
 * found. GpsConnection.discoverDevices loads it by name, so it runs only where the Bluetooth API
 * exists.
 */
public final class BluetoothDeviceSearch implements DiscoveryListener {

    private final Vector devices = new Vector();
    private boolean completed = false;

    /**
     * Blocks until the inquiry completes; null when it fails or finds nothing.
     */
    public final String[][] discover() {
        try {
            // The inquiry starts while holding the lock, so inquiryCompleted cannot notify before
            // wait() begins.
            synchronized (this) {
                LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
                // Loops on the flag, so a spurious wake-up does not end the wait early.
                while (!completed) {
                    wait();
                }
            }
        } catch (Exception ex) {
            Log.warn("Bluetooth inquiry failed", ex);
            return null;
        }
        if (devices.size() == 0) {
            return null;
        }
        String[][] rows = new String[devices.size()][];
        // Each element is a String[2] row, so copyInto fills the rows directly.
        devices.copyInto(rows);
        return rows;
    }

    /**
     * Not synchronized; the Vector guards its own additions.
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        String name;
        try {
            // With false the cached name is used and the device is not asked; without a name the
            // address serves as one.
            name = device.getFriendlyName(false);
        } catch (IOException ex) {
            name = null;
        }
        devices.addElement(new String[] { name == null ? device.getBluetoothAddress() : name,
                                          device.getBluetoothAddress() });
    }

    public final synchronized void inquiryCompleted(int discType) {
        completed = true;
        notifyAll();
    }
}
