// Stand-in for the JSR-82 Bluetooth API (no Bluetooth radio here); runs on MicroEmulator's classpath only.
package javax.bluetooth;

import java.io.IOException;

/** Thrown when the Bluetooth system cannot do what was asked. */
public class BluetoothStateException extends IOException {
    public BluetoothStateException(String message) {
        super(message);
    }
}
