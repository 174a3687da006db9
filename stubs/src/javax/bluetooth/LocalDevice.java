// Stand-in for the JSR-82 Bluetooth API (no Bluetooth radio here); runs on MicroEmulator's classpath only.
package javax.bluetooth;

/** This phone's Bluetooth radio. */
public class LocalDevice {
    private static final LocalDevice INSTANCE = new LocalDevice();

    private final DiscoveryAgent agent = new DiscoveryAgent();

    private LocalDevice() {
    }

    public static LocalDevice getLocalDevice() throws BluetoothStateException {
        // Never throws; JSR-82 can.
        return INSTANCE;
    }

    public DiscoveryAgent getDiscoveryAgent() {
        return agent;
    }
}
