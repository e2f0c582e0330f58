package reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.ble.EscapedProfile;
import app.ble.GattTransport;
import app.ble.PowerProfile;
import card.reader.CardReaderError;
import card.reader.ConnectionMode;
import card.reader.ReaderInfo;
import card.reader.ReaderParameters;
import device.AppConfig;
import device.reader.PinPlusDevice;
import device.reader.ReaderDevice;
import framing.FrameCodec;
import protocol.BaseMessage;
import protocol.StatusWord;
import util.ByteUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader link over BLE to a PIN+ reader (and an Air reader), which the test plays at the GATT
 * boundary: its service is discovered through Robolectric's Bluetooth shadows, and it answers on
 * its serial characteristic in the PIN+ escaped framing (on its read characteristic for the Air).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderLinkTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final List<Object> events = new CopyOnWriteArrayList<>();
    final List<ReaderDevice> attached = new CopyOnWriteArrayList<>();
    final List<Object> answers = new CopyOnWriteArrayList<>();
    final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onError(CardReaderError error) {
            answers.add(error);
        }

        @Override
        public void onResult(byte[] data) {
            answers.add(data);
        }
    };

    BluetoothDevice remote;
    PinPlusDevice device;
    ReaderClient client;
    Reader reader;

    @Before
    public void setUp() {
        AppConfig.getInstance().listener = events::add;
        AppConfig.getInstance().deviceListener = attached::add;
        remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    }

    @After
    public void tearDown() {
        if (client != null) {
            client.controller.transport.close();
        }
        ReaderController.instance = null;
    }

    /**
     * The reader: a GATT server with one service, taking frames on its commands characteristic
     * and answering on its answers characteristic, in the PIN+ escaped framing when escaped.
     */
    class Reader extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGatt gatt;
        final BluetoothGattService service;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final List<byte[]> frames = new CopyOnWriteArrayList<>();
        final List<byte[]> otherWrites = new CopyOnWriteArrayList<>();
        final boolean escaped;
        final boolean secure;

        Reader(UUID serviceUuid, boolean escaped, boolean secure, UUID... characteristics) {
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
            shadowOf(gatt).notifyConnection(ADDRESS);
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

        /** The app's last frame, checked as a reader would check it. */
        BaseMessage command(int count) throws InterruptedException {
            waitFor(() -> frames.size() >= count);
            return new BaseMessage(frames.get(count - 1), true);
        }

        /** Notifies a frame of the given data (length, sequence, body) in chunks of 20 bytes. */
        void send(String data, int sequence) {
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
    }

    /** Waits for the link's threads, letting at most two seconds of the app's clock pass. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        }
        assertTrue(condition.getAsBoolean());
    }

    static ReaderParameters pinPlus(boolean csr) {
        ReaderParameters.Builder builder = new ReaderParameters.Builder();
        builder.readerType = ReaderInfo.ReaderType.PIN_PLUS;
        builder.connectionMode = ConnectionMode.BLUETOOTH_SMART;
        builder.address = ADDRESS;
        builder.isPinCsr = csr;
        return builder.build();
    }

    /** Builds the client for the reader as the SDK does, and plays the reader's side of the link. */
    void open(ReaderParameters params, boolean paired) {
        shadowOf(remote).setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        device = new PinPlusDevice(AppConfig.getInstance(), ReaderDevice.DeviceId.ID_SUMUP, params);
        client = new ReaderClient(RuntimeEnvironment.getApplication(), params, device);
        reader = new Reader(EscapedProfile.escapeStartUuid, true, params.mIsPinCSR, EscapedProfile.serialCharUuid);
    }

    void connect(ReaderParameters params) throws InterruptedException {
        open(params, true);
        waitFor(() -> attached.contains(device));
        assertEquals("ready", 2, device.state);
        assertTrue(client.controller.transport.isConnected());
    }

    @Test
    public void commandIsAnsweredOverBle() throws InterruptedException {
        connect(pinPlus(false));

        client.sendCommand(ByteUtils.hexToBytes("0003FF01010D"), callback, 5000);
        BaseMessage command = reader.command(1);
        assertEquals(1, command.mModuleId);
        assertEquals(1, command.mCommandId);
        assertEquals(0x0D, command.mPayload[2]);
        reader.send("0004FF80010000", command.mSequenceNumber);
        reader.send("0009FF01010000000A0E0842", command.mSequenceNumber);

        waitFor(() -> answers.size() == 1);
        assertEquals("0009" + ByteUtils.intToHex(command.mSequenceNumber) + "01010000000A0E0842",
                ByteUtils.toHex((byte[]) answers.get(0)));
        waitFor(() -> events.size() == 1);
        ReaderQualityIndicator quality = ((ReaderQualityEvent) events.get(0)).indicator;
        assertEquals(1, quality.ackRecv);
    }

    @Test
    public void secureModeFramesEndWith0E0F() throws InterruptedException {
        connect(pinPlus(true));
        assertTrue(((EscapedProfile) client.controller.transport).secureMode);

        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        int sequence = reader.command(1).mSequenceNumber;
        reader.send("0004FF80010000", sequence);
        reader.send("0005FF0101000007", sequence);

        waitFor(() -> answers.size() == 1);
        assertArrayEquals(ByteUtils.hexToBytes("0005" + ByteUtils.intToHex(sequence) + "0101000007"),
                (byte[]) answers.get(0));
    }

    @Test
    public void notificationReachesTheEventListener() throws InterruptedException {
        connect(pinPlus(false));

        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        int sequence = reader.command(1).mSequenceNumber;
        reader.send("0004FF80010000", sequence);
        reader.send("0003FF8105F0", sequence);

        waitFor(() -> !events.isEmpty());
        StatusWord status = (StatusWord) events.get(0);
        assertEquals(5, status.commandId);
        assertEquals(0xF0, status.status);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void badCrcIsRefusedAndTheAnswerAskedAgain() throws InterruptedException {
        connect(pinPlus(false));

        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        int sequence = reader.command(1).mSequenceNumber;
        reader.send("0004FF80010000", sequence);
        byte[] answer = FrameCodec.buildFrame(ByteUtils.hexToBytes("0005FF0101000007"), sequence);
        answer[answer.length - 2] ^= 0x01;
        reader.notify(reader.answers(), reader.escape(answer));

        BaseMessage query = reader.command(2);
        assertEquals(sequence, query.mSequenceNumber);
        assertTrue(query.isProtocolError());
        assertTrue(answers.isEmpty());
        reader.send("0005FF0101000007", sequence);
        waitFor(() -> answers.size() == 1);
        assertEquals(7, ((byte[]) answers.get(0))[7]);
    }

    @Test
    public void secondNackFailsTheCommand() throws InterruptedException {
        connect(pinPlus(false));

        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        byte[] first = reader.command(1).mBytes;
        reader.send("0004FF8001FFF8", client.controller.ackSequenceNo);
        assertArrayEquals(first, reader.command(2).mBytes);
        assertTrue(answers.isEmpty());
        reader.send("0004FF8001FFF8", client.controller.ackSequenceNo);

        waitFor(() -> answers.size() == 1);
        assertEquals(CardReaderError.TRANSMISSION_ERROR, answers.get(0));
    }

    @Test
    public void silentReaderTimesOutAfterOneResend() throws InterruptedException {
        connect(pinPlus(false));

        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        byte[] first = reader.command(1).mBytes;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertArrayEquals(first, reader.command(2).mBytes);
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        waitFor(() -> answers.size() == 1);
        assertEquals(CardReaderError.TRANSMISSION_ERROR, answers.get(0));
    }

    @Test
    public void airReaderIsWokenThenAnswers() throws InterruptedException {
        ReaderParameters.Builder builder = new ReaderParameters.Builder();
        builder.readerType = ReaderInfo.ReaderType.AIR;
        builder.connectionMode = ConnectionMode.BLUETOOTH_SMART;
        builder.address = ADDRESS;
        builder.handshake = "wake";
        ReaderParameters params = builder.build();
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        device = new PinPlusDevice(AppConfig.getInstance(), ReaderDevice.DeviceId.ID_SUMUP, params);
        client = new ReaderClient(RuntimeEnvironment.getApplication(), params, device);
        reader = new Reader(PowerProfile.legacyCharUuid, false, false, PowerProfile.writeCharUuid,
                PowerProfile.readCharUuid, PowerProfile.powerCharUuid, PowerProfile.wakeCharUuid);
        BluetoothGattCharacteristic power = reader.service.getCharacteristic(PowerProfile.powerCharUuid);
        waitFor(() -> shadowOf(reader.gatt).getLatestWrittenBytes() != null);

        reader.notify(power, new byte[]{'0'});
        waitFor(() -> reader.otherWrites.size() == 1);
        assertEquals("wake", new String(reader.otherWrites.get(0)));
        reader.notify(power, new byte[]{'1'});
        waitFor(() -> attached.contains(device));

        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        int sequence = reader.command(1).mSequenceNumber;
        reader.send("0004FF80010000", sequence);
        reader.send("0005FF0101000007", sequence);
        waitFor(() -> answers.size() == 1);
        assertEquals(7, ((byte[]) answers.get(0))[7]);
    }

    @Test
    public void pairingIsFollowedUntilTheReaderIsReady() throws InterruptedException {
        open(pinPlus(false), false);
        waitFor(() -> ((GattTransport) client.controller.transport).bondReceiver != null);

        bond(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        // The user may take long to enter the PIN: the link's no-response watchdog waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(attached.isEmpty());
        bond(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);

        waitFor(() -> attached.contains(device));
    }

    @Test
    public void failedPairingFailsTheDetection() throws InterruptedException {
        open(pinPlus(false), false);
        waitFor(() -> ((GattTransport) client.controller.transport).bondReceiver != null);

        bond(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        bond(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);

        waitFor(() -> attached.size() == 1);
        assertEquals(null, attached.get(0));
        assertEquals(ConnectionState.STOPPED, client.controller.state);
    }

    @Test
    public void deviceWithoutBluetoothFailsTheDetection() throws InterruptedException {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        device = new PinPlusDevice(AppConfig.getInstance(), ReaderDevice.DeviceId.ID_SUMUP, pinPlus(false));
        client = new ReaderClient(RuntimeEnvironment.getApplication(), pinPlus(false), device);

        waitFor(() -> attached.size() == 1);
        assertEquals(null, attached.get(0));
    }

    void bond(int from, int to) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, remote)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, from)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, to));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
