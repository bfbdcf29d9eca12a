package stubshadows;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in (test side): Robolectric's BluetoothDevice, except that an RFCOMM socket to the stand-in
 * security key (StandInUkey, found by its address) is a fresh socket whose far end the key serves.
 * Robolectric's own hands every device the same single socket, with nobody at its far end.
 * Sockets to any other device keep Robolectric's behaviour.
 */
@Implements(BluetoothDevice.class)
public class ShadowUkeyDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        StandInUkey key = StandInUkey.current;
        if (key == null || !key.present || !key.address.equalsIgnoreCase(device.getAddress())) {
            return super.createRfcommSocketToServiceRecord(uuid);
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        key.serve(socket);
        return socket;
    }
}
