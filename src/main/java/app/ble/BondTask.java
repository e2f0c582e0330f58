package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;

import device.DeviceManager;
import logging.SdkLog;
import util.ByteUtils;

/*
 * This is used for bonding with the reader.
 */
public class BondTask implements Runnable {
    public final GattTransport transport;

    public BondTask(GattTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        // Drops every pending post on the transport handler, not only repeats of this task.
        this.transport.handler.removeCallbacksAndMessages(null);

        // The connection check is skipped in debug mode
            if (!DeviceManager.getInstance().debug) {
                BleManager gattManager = this.transport.gattManager;
                if (!(gattManager.gatt != null && gattManager.state == BluetoothProfile.STATE_CONNECTED)) {
                    SdkLog.warn("Transport no longer connected");
                    this.transport.onCommunicationFailed();
                    return;
                }
            }

        BluetoothDevice device = this.transport.gattManager.gatt.getDevice();
        int bondState = device.getBondState();
        ByteUtils.logState(bondState);
        // An existing bond goes straight to enabling notifications.
        if (bondState == BluetoothDevice.BOND_BONDED) {
            GattTransport.onBondComplete(this.transport);
        } else {
            // The receiver is registered before createBond so no state change is missed. close()
            // unregisters it.
            this.transport.bondReceiver = new BondStateReceiver(this.transport);
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            this.transport.context.registerReceiver(this.transport.bondReceiver, filter);

            device.createBond(); // results in a callback when the user has entered a pin or when the bonding failed
        }
    }
}
