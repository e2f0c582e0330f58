/*
 * Runs one GATT request per Handler message, chosen by msg.what, against the BluetoothGatt given
 * at construction. The requests are service discovery, characteristic and descriptor reads and
 * writes, and enabling notifications. msg.obj carries the target; for writes it is a
 * CharacteristicWrite pairing a characteristic with its bytes. A request call that returns false
 * is logged and reported through ErrorListener.fail. Any other code throws
 * IllegalArgumentException.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Message;

import java.util.Objects;

import util.ByteUtils;
import logging.SdkLog;

public class GattMessageHandler implements Handler.Callback {

    public final ErrorListener listener;
    public final BluetoothGatt gatt;

    public GattMessageHandler(BluetoothGatt gatt, ErrorListener listener) {
        this.gatt = gatt;
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Objects.toString(msg);
        switch (msg.what) {
            case 10:
                // A false return means the request was not started; the listener is told.
                if (!gatt.discoverServices()) {
                    SdkLog.error("Error discovering services");
                    listener.fail();
                }
                break;
            case 20:
                // msg.obj must have the type each code expects, or the cast throws
                // ClassCastException.
                BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) msg.obj;
                if (!gatt.readCharacteristic(c)) {
                    SdkLog.error("Error reading characteristic " + c.getUuid());
                    listener.fail();
                }
                break;
            case 30:
                CharacteristicWrite token = (CharacteristicWrite) msg.obj;
                BluetoothGattCharacteristic w = token.characteristic;
                ByteUtils.toHex(token.value, false);
                Objects.toString(w.getUuid());
                // The value is stored first because writeCharacteristic sends whatever value the
                // characteristic currently holds.
                w.setValue(token.value);
                if (!gatt.writeCharacteristic(w)) {
                    SdkLog.error("Error writing characteristic " + w.getUuid());
                    listener.fail();
                }
                break;
            case 40:
                BluetoothGattDescriptor r = (BluetoothGattDescriptor) msg.obj;
                if (!gatt.readDescriptor(r)) {
                    SdkLog.error("Error reading descriptor " + r.getUuid());
                    listener.fail();
                }
                break;
            case 50:
                BluetoothGattDescriptor d = (BluetoothGattDescriptor) msg.obj;
                if (!gatt.writeDescriptor(d)) {
                    SdkLog.error("Error writing descriptor " + d.getUuid());
                    listener.fail();
                }
                break;
            case 60:
                BluetoothGattCharacteristic n = (BluetoothGattCharacteristic) msg.obj;
                Objects.toString(n.getUuid());
                // On Android this enables only local delivery of notifications; it does not write
                // the remote client configuration descriptor.
                boolean success = gatt.setCharacteristicNotification(n, true);
                if (!success) {
                    SdkLog.error("Error enabling notifications for " + n.getUuid());
                    listener.fail();
                }
                break;
            default:
                throw new IllegalArgumentException("Unkown message type");
        }
        // Returning true marks the message as consumed, so the Handler's own handleMessage is not
        // called.
        return true;
    }

    /**
     * Called once for each request whose GATT call returned false.
     */
    public interface ErrorListener {
        void fail();
    }

    public static class CharacteristicWrite {

        public final BluetoothGattCharacteristic characteristic;
        public final byte[] value;

        public CharacteristicWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }
    }
}
