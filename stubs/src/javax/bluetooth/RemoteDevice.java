// Stand-in for the JSR-82 Bluetooth API (no Bluetooth radio here); runs on MicroEmulator's classpath only.
package javax.bluetooth;

/** A device found by an inquiry. */
public class RemoteDevice {
    private final String address;
    private final String name;

    RemoteDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** The 12 hex digit address, without separators. */
    public String getBluetoothAddress() {
        return address;
    }

    public String getFriendlyName(boolean alwaysAsk) throws java.io.IOException {
        // alwaysAsk ignored; JSR-82 may query.
        return name;
    }
}
