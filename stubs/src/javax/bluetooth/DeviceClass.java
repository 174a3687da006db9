// Stand-in for the JSR-82 Bluetooth API (no Bluetooth radio here); runs on MicroEmulator's classpath only.
package javax.bluetooth;

/** Class of device of a found device; the stand-in carries no value. */
public class DeviceClass {
    DeviceClass() {
    }
}
