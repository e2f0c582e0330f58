/*
 * Reacts to system bond-state broadcasts for the reader whose address the owning GattTransport
 * holds, and ignores broadcasts about other devices. Entering bonding stops the controller's
 * no-response timeout. Falling from bonding back to none fails the transport, a bond removed after
 * bonding is requested again, and a finished bond hands off to GattTransport.onBondComplete.
 * BondTask registers it only when the device was not already bonded, and GattTransport.close
 * unregisters it.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import logging.SdkLog;
import reader.ReaderController;
import util.ByteUtils;

public class BondStateReceiver extends BroadcastReceiver {
    /**
     * Supplies the reader address used to filter broadcasts, and receives the failure or
     * bond-complete call.
     */
    public final GattTransport transport;

    public BondStateReceiver(GattTransport transport) {
        this.transport = transport;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        // Only ACTION_BOND_STATE_CHANGED is acted on; any other action the receiver gets is only
        // logged.
        switch (action) {
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);

                // if not reader, ignore it
                if (!this.transport.deviceInfo.mAddress.equals(device.getAddress())) {
                    device.getName();
                    return;
                }

                // The previous state matters only for BOND_NONE, where it tells a failed attempt
                // apart from a removed bond.
                int oldBondState = extras.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
                int newBondState = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE);
                device.getName();
                ByteUtils.logState(oldBondState);
                ByteUtils.logState(newBondState);
                switch (newBondState) {
                    case BluetoothDevice.BOND_BONDING:
                        device.getName();
                        ((ReaderController) this.transport.listener).cancelNoResponseTimeout();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // Only bonding to none is fatal. Other moves into none, such as none to
                        // none, are left alone, and a move from bonded is handled by bonding
                        // again.
                        if (oldBondState == BluetoothDevice.BOND_BONDING) {
                            SdkLog.warn("Bonding failed with " + device.getName());
                            SdkLog.warn("onBondingFailed()");
                            this.transport.onCommunicationFailed();
                        } else if (oldBondState == BluetoothDevice.BOND_BONDED) {
                            // the bond was removed, bond again
                            device.createBond(); // results in a callback when the user has entered a pin or when the bonding failed
                        }
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Starts the no-response timer and subscribes to notifications, or
                        // rediscovers services if the notify characteristic is not known yet.
                        GattTransport.onBondComplete(this.transport);
                        break;
                }
                break;
            default:
                SdkLog.warn("Unhandled action " + action);
                break;
        }
    }
}
