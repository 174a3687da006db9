// Stand-in for the JSR-82 Bluetooth API (no Bluetooth radio here); runs on MicroEmulator's classpath only.
package javax.bluetooth;

/** Receives the results of a device inquiry. */
public interface DiscoveryListener {
    int INQUIRY_COMPLETED = 0;
    int INQUIRY_TERMINATED = 5;
    int INQUIRY_ERROR = 7;

    void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod);

    void inquiryCompleted(int discType);
}
