package stubshadows;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in (test side): Robolectric's BluetoothGatt, except that a link to the stand-in security
 * key (StandInUkey, found by its address) offers the key's services and hands each written
 * characteristic value to the key, whose answers come back as notifications. Links to any other
 * device keep Robolectric's behaviour.
 */
@Implements(BluetoothGatt.class)
public class ShadowUkeyGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    private StandInUkey key() {
        StandInUkey key = StandInUkey.current;
        return key != null && gatt.getDevice() != null
                && key.address.equalsIgnoreCase(gatt.getDevice().getAddress()) ? key : null;
    }

    @Implementation
    @Override
    protected boolean connect() {
        StandInUkey key = key();
        if (key != null) {
            if (!key.present) {
                return false;
            }
            for (BluetoothGattService s : key.services()) {
                addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    allowCharacteristicNotification(c);
                }
            }
            key.attach(this, gatt);
        }
        return super.connect();
    }

    @Implementation
    @Override
    protected void disconnect() {
        StandInUkey key = key();
        if (key != null) {
            key.detach();
        }
        super.disconnect();
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (key() == null) {
            return super.writeDescriptor(descriptor);
        }
        getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        return true;
    }

    @Implementation
    @Override
    protected boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        if (key() == null) {
            return super.readDescriptor(descriptor);
        }
        getGattCallback().onDescriptorRead(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInUkey key = key();
        if (key == null) {
            return super.readCharacteristic(characteristic);
        }
        characteristic.setValue(key.read(characteristic.getUuid()));
        getGattCallback().onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInUkey key = key();
        if (key == null) {
            return super.writeCharacteristic(characteristic);
        }
        byte[] value = characteristic.getValue().clone();
        getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        key.write(characteristic.getUuid(), value);
        return true;
    }

    /** The key's notification: one piece of an answer on the given characteristic. */
    void notify(BluetoothGattCharacteristic characteristic, byte[] piece) {
        characteristic.setValue(piece);
        getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}
