package reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.ble.EscapedProfile;
import framing.FrameCodec;
import protocol.BaseMessage;
import util.ByteUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card reader played at the GATT boundary: a GATT server with one service, discovered through
 * Robolectric's Bluetooth shadows, taking frames on its commands characteristic and answering on
 * its answers characteristic, in the PIN+ escaped framing when escaped. Built once the app has
 * called connectGatt on the remote device.
 */
public class GattReader extends BluetoothGattCallback {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * A PIN+ reader's answer to the device info request (module 1, command 1, status 0): software
     * 1.0.36.8 (C1), part number "PIN+" (C6), serial 00000100 (C7), battery 80 % (CC).
     */
    public static final String DEVICE_INFO = "01010000" + "C10401002408" + "C60450494E2B" + "C70400000100" + "CC0150";

    final BluetoothGattCallback app;
    public final BluetoothGatt gatt;
    public final BluetoothGattService service;
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();
    final List<byte[]> otherWrites = new CopyOnWriteArrayList<>();
    final boolean escaped;
    /** Whether frames end 0E 0F, as they do once the link is in secure mode. */
    public volatile boolean secure;

    public GattReader(BluetoothDevice remote, UUID serviceUuid, boolean escaped, boolean secure, UUID... characteristics) {
        this.escaped = escaped;
        this.secure = secure;
        gatt = shadowOf(remote).getBluetoothGatts().get(0);
        app = shadowOf(gatt).getGattCallback();
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : characteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(this);
        shadowOf(gatt).notifyConnection(remote.getAddress());
    }

    /** A PIN+ reader: its escaped framing on one serial characteristic. */
    public static GattReader pinPlus(BluetoothDevice remote) {
        return new GattReader(remote, EscapedProfile.escapeStartUuid, true, false, EscapedProfile.serialCharUuid);
    }

    BluetoothGattCharacteristic commands() {
        return service.getCharacteristics().get(0);
    }

    BluetoothGattCharacteristic answers() {
        return service.getCharacteristics().get(escaped ? 0 : 1);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(g, descriptor, status);
    }

    /**
     * Collects the chunks written to the commands characteristic into frames, each ended by
     * 0E 0E (0E 0F in secure mode) when escaped, each one chunk when not.
     */
    @Override
    public synchronized void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        if (!c.equals(commands())) {
            otherWrites.add(c.getValue());
        } else if (!escaped) {
            frames.add(c.getValue());
        } else {
            for (byte b : c.getValue()) {
                byte[] sofar = received.toByteArray();
                received.write(b);
                if (sofar.length > 0 && sofar[sofar.length - 1] == 0x0E && (b == 0x0E || b == 0x0F)) {
                    assertEquals("frame end", secure ? 0x0F : 0x0E, b);
                    frames.add(unescape(received.toByteArray()));
                    received.reset();
                }
            }
        }
        app.onCharacteristicWrite(g, c, status);
    }

    /** The app's count-th frame, checked as a reader would check it. */
    public BaseMessage command(int count) throws InterruptedException {
        waitFor(() -> frames.size() >= count);
        return new BaseMessage(frames.get(count - 1), true);
    }

    /** Acknowledges the app's count-th frame, then answers it with this body (module id, command id, ...). */
    public BaseMessage answer(int count, String body) throws InterruptedException {
        BaseMessage command = command(count);
        send("0004FF80010000", command.mSequenceNumber);
        send(String.format("%04XFF", body.length() / 2) + body, command.mSequenceNumber);
        return command;
    }

    /** Notifies a frame of the given data (length, sequence, body) in chunks of 20 bytes. */
    public void send(String data, int sequence) {
        byte[] frame = FrameCodec.buildFrame(ByteUtils.hexToBytes(data), sequence);
        notify(answers(), escaped ? escape(frame) : frame);
    }

    void notify(BluetoothGattCharacteristic characteristic, byte[] wire) {
        for (int i = 0; i < wire.length; i += 20) {
            characteristic.setValue(Arrays.copyOfRange(wire, i, Math.min(wire.length, i + 20)));
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    byte[] escape(byte[] frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : frame) {
            if (b == 0) {
                out.write(0x0C);
            } else if (b == 0x08 || b == 0x0A || b == 0x0C || b == 0x0D || b == 0x0E) {
                out.write(0x0E);
                out.write(0xF0 | b);
            } else {
                out.write(b);
            }
        }
        out.write(0x0E);
        out.write(secure ? 0x0F : 0x0E);
        return out.toByteArray();
    }

    byte[] unescape(byte[] wire) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < wire.length - 2; i++) {
            out.write(wire[i] == 0x0C ? 0 : wire[i] == 0x0E ? wire[++i] & 0x0F : wire[i]);
        }
        return out.toByteArray();
    }

    /** Waits for the link's threads, letting at most two seconds of the app's clock pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        }
        assertTrue(condition.getAsBoolean());
    }
}
