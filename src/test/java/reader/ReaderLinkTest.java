/*
 * Checks the reader link alone, without a command loop: ReaderClient.sendCommand sends a frame,
 * the GattReader acknowledges and answers it, and the ResponseCallback records either the answer
 * bytes or a CardReaderError into answers. The device manager's two listeners record events and
 * attached devices, where a null attach marks a failed detection or a lost reader. Each test opens
 * the link through open, which sets the bond state first and builds the GattReader last so it can
 * take the GATT connection the client started. Timing cases advance the main looper's clock with
 * idleFor instead of waiting in real time, and tearDown closes the transport and clears the
 * controller singleton.
 */
package reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ble.EscapedProfile;
import app.ble.GattTransport;
import app.ble.PowerProfile;
import card.reader.CardReaderError;
import card.reader.ConnectionMode;
import card.reader.ReaderInfo;
import card.reader.ReaderParameters;
import device.DeviceManager;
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
import static reader.GattReader.waitFor;

/**
 * The reader link over BLE to a PIN+ reader (and an Air reader), which the test plays at the GATT
 * boundary (GattReader): it answers on its serial characteristic in the PIN+ escaped framing (on
 * its read characteristic for the Air).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderLinkTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";

    /**
     * Whatever DeviceManager.listener receives, such as a ReaderQualityEvent after an answer or a
     * StatusWord for a reader notification.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Devices handed to deviceListener in order; null is added when detection fails or the reader
     * disconnects.
     */
    final List<ReaderDevice> attached = new CopyOnWriteArrayList<>();
    final List<Object> answers = new CopyOnWriteArrayList<>();
    /**
     * The raw answer frame bytes on success or the CardReaderError on failure, in arrival order,
     * so tests tell them apart by type.
     */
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
    GattReader reader;

    @Before
    public void setUp() {
        DeviceManager.getInstance().listener = events::add;
        DeviceManager.getInstance().deviceListener = attached::add;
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
     * isPinCsr decides whether the link starts in secure mode; open passes the same value to
     * GattReader so both sides agree on frame ends.
     */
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
        // A bonded remote connects straight away, while an unbonded one makes the transport
        // register a bond receiver and wait for pairing.
        shadowOf(remote).setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        device = new PinPlusDevice(DeviceManager.getInstance(), ReaderDevice.DeviceId.ID_SUMUP, params);
        client = new ReaderClient(RuntimeEnvironment.getApplication(), params, device);
        // The escaped PIN+ framing on one serial characteristic, with the secure flag taken from
        // the parameters so frame ends match the link's.
        reader = new GattReader(remote, EscapedProfile.escapeStartUuid, true, params.mIsPinCSR, EscapedProfile.serialCharUuid);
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

        // Sent with a 5000 timeout; the later timing tests show the link resends after three
        // seconds of silence, which is well inside it.
        client.sendCommand(ByteUtils.hexToBytes("0003FF01010D"), callback, 5000);
        BaseMessage command = reader.command(1);
        assertEquals(1, command.mModuleId);
        assertEquals(1, command.mCommandId);
        // 0D is one of the bytes the escaped framing rewrites on the wire, so this also checks
        // that the reader restored it.
        assertEquals(0x0D, command.mPayload[2]);
        // The acknowledgement comes first, then the answer, both under the command's own sequence
        // number.
        reader.send("0004FF80010000", command.mSequenceNumber);
        reader.send("0009FF01010000000A0E0842", command.mSequenceNumber);

        waitFor(() -> answers.size() == 1);
        // The callback gets the frame's length and body with the sequence number in place of FF;
        // the body's 0A, 0E and 08 went over the wire escaped and arrive restored.
        assertEquals("0009" + ByteUtils.intToHex(command.mSequenceNumber) + "01010000000A0E0842",
                ByteUtils.toHex((byte[]) answers.get(0)));
        waitFor(() -> events.size() == 1);
        // After the answer the link reports a quality indicator counting the one acknowledgement
        // it received.
        ReaderQualityIndicator quality = ((ReaderQualityEvent) events.get(0)).indicator;
        assertEquals(1, quality.ackRecv);
    }

    @Test
    public void secureModeFramesEndWith0E0F() throws InterruptedException {
        connect(pinPlus(true));
        // isPinCsr true puts the transport into secure mode from connect onward, so frames both
        // ways end 0E 0F.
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
        // This body reaches the event listener as a StatusWord with command id 05 and status F0,
        // and the pending command's callback gets nothing.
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
        // Flips one bit near the frame's end so the CRC no longer matches the contents.
        answer[answer.length - 2] ^= 0x01;
        // Notified directly because send would build a valid frame; escape still applies so only
        // the CRC is wrong.
        reader.notify(reader.answers(), reader.escape(answer));

        // The link answers the bad frame with a second frame under the same sequence number,
        // flagged as a protocol error, and keeps the command pending until a correct resend
        // arrives.
        BaseMessage query = reader.command(2);
        assertEquals(sequence, query.mSequenceNumber);
        assertTrue(query.isProtocolError());
        assertTrue(answers.isEmpty());
        reader.send("0005FF0101000007", sequence);
        waitFor(() -> answers.size() == 1);
        // Byte 7 is the last body byte 07: two length bytes, one sequence byte, then 01 01 00 00
        // 07.
        assertEquals(7, ((byte[]) answers.get(0))[7]);
    }

    @Test
    public void secondNackFailsTheCommand() throws InterruptedException {
        connect(pinPlus(false));

        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        byte[] first = reader.command(1).mBytes;
        // The first refusal under the controller's current ack sequence number makes the link
        // resend the identical frame; the second fails the command with TRANSMISSION_ERROR.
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
        // Three seconds of main-looper time without an acknowledgement bring one resend of the
        // identical frame; three more fail the command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertArrayEquals(first, reader.command(2).mBytes);
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        waitFor(() -> answers.size() == 1);
        assertEquals(CardReaderError.TRANSMISSION_ERROR, answers.get(0));
    }

    @Test
    public void commandsWaitingOnTwoThreadsGoOneAtATime() throws InterruptedException {
        connect(pinPlus(false));
        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        reader.command(1);
        List<Thread> senders = new ArrayList<>();
        for (String command : new String[]{"0003FF010143", "0003FF010144"}) {
            // Two more senders call sendCommand while command 1 is unanswered; waitFor then checks
            // that both have left RUNNABLE, that is, they are blocked.
            senders.add(new Thread(() -> client.sendCommand(ByteUtils.hexToBytes(command), callback, 5000)));
            senders.get(senders.size() - 1).start();
        }
        waitFor(() -> senders.stream().noneMatch(sender -> sender.getState() == Thread.State.RUNNABLE));

        Set<Byte> sent = new HashSet<>();
        for (int i = 1; i <= 3; i++) {
            // Each frame is answered only after the previous answer arrived; three distinct
            // payload bytes, 42, 43 and 44, show each command went out exactly once.
            sent.add(reader.answer(i, "0101000007").mPayload[2]);
            final int count = i;
            waitFor(() -> answers.size() == count);
        }
        assertEquals(3, sent.size());
    }

    @Test
    public void refusedOrAbortedCommandFailsOnlyWhilePending() throws InterruptedException {
        connect(pinPlus(false));

        // Sent with no callback: the reader refuses the first (FF4D) and aborts the second (FF25).
        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), null, 5000);
        reader.answer(1, "0101FF4D");
        // Once the controller's latch reaches zero the refused command has ended, so the next send
        // is not held back by it.
        waitFor(() -> client.controller.latch.getCount() == 0);
        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), null, 5000);
        reader.send("0004FF8000FF25", reader.command(2).mSequenceNumber + 1);
        waitFor(() -> client.controller.latch.getCount() == 0);
        // With a callback, the same abort is reported as
        // INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE.
        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), callback, 5000);
        reader.send("0004FF8000FF25", reader.command(3).mSequenceNumber + 1);
        waitFor(() -> answers.size() == 1);
        assertEquals(CardReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE, answers.get(0));

        // The reader then goes away: the device manager hears it, the finished command does not.
        shadowOf(reader.gatt).notifyDisconnection(ADDRESS);
        waitFor(() -> attached.contains(null));
        // answers still holds only the one error from before the disconnection.
        assertEquals(1, answers.size());
    }

    @Test
    public void airReaderIsWokenThenAnswers() throws InterruptedException {
        ReaderParameters.Builder builder = new ReaderParameters.Builder();
        builder.readerType = ReaderInfo.ReaderType.AIR;
        builder.connectionMode = ConnectionMode.BLUETOOTH_SMART;
        builder.address = ADDRESS;
        // The handshake text the link writes once the reader reports power '0'; the reader records
        // it among writes to characteristics other than commands.
        builder.handshake = "wake";
        ReaderParameters params = builder.build();
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        device = new PinPlusDevice(DeviceManager.getInstance(), ReaderDevice.DeviceId.ID_SUMUP, params);
        client = new ReaderClient(RuntimeEnvironment.getApplication(), params, device);
        // The Air reader is unescaped with separate characteristics, so commands go to the first,
        // writeCharUuid, and answers come on the second, readCharUuid.
        reader = new GattReader(remote, PowerProfile.legacyCharUuid, false, false, PowerProfile.writeCharUuid,
                PowerProfile.readCharUuid, PowerProfile.powerCharUuid, PowerProfile.wakeCharUuid);
        BluetoothGattCharacteristic power = reader.service.getCharacteristic(PowerProfile.powerCharUuid);
        // Waits until the link has written to the GATT before notifying power, so the
        // notifications are not sent ahead of it.
        waitFor(() -> shadowOf(reader.gatt).getLatestWrittenBytes() != null);

        // Power '0' draws the wake handshake write; power '1' then lets the device attach.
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
        // The bond receiver exists only after the transport sees an unbonded device; broadcasting
        // earlier would go unheard.
        waitFor(() -> ((GattTransport) client.controller.transport).bondReceiver != null);

        bond(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        // The user may take long to enter the PIN: the link's no-response watchdog waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds of main-looper time pass with no attach and no failed detection.
        assertTrue(attached.isEmpty());
        bond(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);

        waitFor(() -> attached.contains(device));
    }

    @Test
    public void failedPairingFailsTheDetection() throws InterruptedException {
        open(pinPlus(false), false);
        waitFor(() -> ((GattTransport) client.controller.transport).bondReceiver != null);

        bond(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        // Going from BONDING back to NONE is a failed pairing: null is attached once and the
        // controller ends STOPPED.
        bond(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);

        waitFor(() -> attached.size() == 1);
        assertEquals(null, attached.get(0));
        assertEquals(ConnectionState.STOPPED, client.controller.state);
    }

    @Test
    public void deviceWithoutBluetoothFailsTheDetection() throws InterruptedException {
        // With Bluetooth unsupported, building the client alone is enough to report a null attach;
        // no GattReader is built.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        device = new PinPlusDevice(DeviceManager.getInstance(), ReaderDevice.DeviceId.ID_SUMUP, pinPlus(false));
        client = new ReaderClient(RuntimeEnvironment.getApplication(), pinPlus(false), device);

        waitFor(() -> attached.size() == 1);
        assertEquals(null, attached.get(0));
    }

    void bond(int from, int to) {
        // Broadcasts the bond change as the system would, then idles the main looper so the
        // transport's receiver runs before the test goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, remote)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, from)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, to));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
