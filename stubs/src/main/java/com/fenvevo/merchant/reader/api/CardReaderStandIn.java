// Stands in for the card-payment SDK's reader service: remembers the chosen paired reader and drives it through the SDK's reader stack.
package com.fenvevo.merchant.reader.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import card.reader.CardReaderDeviceInfo;
import card.reader.ConnectionMode;
import card.reader.ReaderError;
import card.reader.ReaderInfo;
import card.reader.ReaderParameters;
import card.reader.ReaderResponse;
import device.DeviceManager;
import device.reader.CommandLoopThread;
import device.reader.PinPlusDevice;
import device.reader.ReaderDevice;
import logging.SdkLog;
import protocol.MessageException;
import reader.ReaderClient;

final class CardReaderStandIn implements DeviceManager.DeviceListener, ReaderDevice.DeviceListener {
    private static final CardReaderStandIn INSTANCE = new CardReaderStandIn();
    /** The chosen reader while it is linked or being linked, else null. */
    static PinPlusDevice device;
    static CommandLoopThread loop;
    /** What the chosen reader last answered to the device info request. */
    static CardReaderDeviceInfo deviceInfo;

    private CardReaderStandIn() {
    }

    private static SharedPreferences chosen() {
        return SumUpState.context.getSharedPreferences("card-reader", Context.MODE_PRIVATE);
    }

    static String chosenAddress() {
        return chosen().getString("address", null);
    }

    /** Remembers this paired reader (a PIN+ over Bluetooth) for the next checkouts. */
    static void choose(String address, String name) {
        forget();
        chosen().edit().putString("address", address).putString("name", name).apply();
    }

    /** Unlinks the chosen reader and forgets it. */
    static void forget() {
        if (device != null) {
            device.stop();
        }
        device = null;
        deviceInfo = null;
        chosen().edit().clear().apply();
    }

    /**
     * Links the chosen reader, whose device layer asks for its device info once it is ready, or
     * asks a linked one again. False when no reader is chosen.
     */
    static boolean prepare() {
        String address = chosenAddress();
        if (address == null) {
            return false;
        }
        if (device != null) {
            if (device.isReady()) {
                device.requestDeviceInfo();
            }
            return true;
        }
        ReaderParameters.Builder builder = new ReaderParameters.Builder();
        builder.readerType = ReaderInfo.ReaderType.PIN_PLUS;
        builder.connectionMode = ConnectionMode.BLUETOOTH_SMART;
        builder.address = address;
        builder.bluetoothName = chosen().getString("name", null);
        ReaderParameters params = builder.build();
        DeviceManager manager = DeviceManager.getInstance();
        manager.deviceListener = INSTANCE;
        device = new PinPlusDevice(manager, ReaderDevice.DeviceId.ID_SUMUP, params);
        loop = new CommandLoopThread(device, new ReaderClient(SumUpState.context, params, device), INSTANCE);
        return true;
    }

    /** The link is ready: the command loop starts. Null when the link failed. */
    @Override
    public void onDeviceAttached(ReaderDevice attached) {
        if (attached == null) {
            device = null;
            SumUpAPI.readerReady = false;
        } else if (attached == device) {
            loop.start();
        }
    }

    @Override
    public void onStarted(ReaderDevice reader) {
    }

    @Override
    public void onReady(ReaderDevice reader) {
        ((PinPlusDevice) reader).requestDeviceInfo();
    }

    @Override
    public void onDeviceInfoReceived(ReaderDevice reader) {
        deviceInfo = reader.getDeviceInfo();
        SumUpAPI.readerReady = true;
    }

    @Override
    public void onDeviceInfoError(MessageException e, ConnectionMode connectionMode) {
        SdkLog.warn("Card reader device info unreadable: " + e.getMessage());
    }

    @Override
    public void onWaitingForCardResultPinPlus(ReaderDevice reader, ReaderResponse response) {
    }

    @Override
    public void onPrepareFileLoadResult(ReaderDevice reader) {
    }

    @Override
    public void onLoadFileResult(ReaderDevice reader) {
    }

    @Override
    public void onEnteredProtectedMode(ReaderDevice reader, ReaderResponse readerResponse) {
    }

    @Override
    public void onCardStatusResult(ReaderDevice reader, ReaderResponse cardStatusResult) {
    }

    @Override
    public void onDisplayTextPleaseWait(ReaderDevice reader) {
    }

    @Override
    public void onProcessedMessage(ReaderDevice reader, List<ReaderResponse> responses) {
    }

    @Override
    public void onStopped(ReaderDevice reader) {
    }

    @Override
    public void onError(ReaderDevice reader, List<ReaderResponse> responses, ReaderError error) {
        SdkLog.warn("Card reader error: " + error);
    }
}
