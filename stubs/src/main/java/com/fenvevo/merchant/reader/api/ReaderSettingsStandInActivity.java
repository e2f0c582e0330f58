// Stands in for the card-payment SDK's card reader settings screen: picks a paired reader and shows whether it is ready and what it answered.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;

import card.reader.CardReaderDeviceInfo;

public class ReaderSettingsStandInActivity extends Activity {
    /** The paired Bluetooth devices, the chosen one checked. */
    public RadioGroup readers;
    public TextView deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(this);
        // The status and the device info are read only once, here in onCreate, so a reader that
        // becomes ready while the screen is open shows up only after the screen is reopened.
        status.setText(SumUpAPI.readerReady ? "Card reader ready" : "No card reader paired");
        readers = new RadioGroup(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = adapter == null ? Collections.emptySet() : adapter.getBondedDevices();
        for (BluetoothDevice device : paired) {
            RadioButton choice = new RadioButton(this);
            choice.setText(device.getName() + " (" + device.getAddress() + ")");
            choice.setOnClickListener(v -> CardReaderStandIn.choose(device.getAddress(), device.getName()));
            readers.addView(choice);
            if (device.getAddress().equals(CardReaderStandIn.chosenAddress())) {
                readers.check(choice.getId());
            }
        }
        CardReaderDeviceInfo info = CardReaderStandIn.deviceInfo;
        deviceInfo = new TextView(this);
        if (info != null) {
            deviceInfo.setText("Model: " + info.mDeviceName + "\nSerial: " + info.mSerialNumber
                    + "\nFirmware: " + info.mFirmwareVersionString + "\nBattery: " + info.mBatteryLevel + "%");
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(status);
        layout.addView(readers);
        layout.addView(deviceInfo);
        layout.addView(done);
        setContentView(layout);
    }
}
