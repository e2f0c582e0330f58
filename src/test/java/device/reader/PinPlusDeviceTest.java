/*
 * Drives a PinPlusDevice end to end against a GattReader: each test links the device to a bonded,
 * played PIN+ reader, waits until started and ready are heard, then queues commands with
 * device.sendCommand and acknowledges and answers the device's frames one by one. The listener
 * records every callback into heard in arrival order, and assertions read it by index, so the
 * count and order of events is part of each check. Commands share one link and one loop, so their
 * answers are matched to frames by count. tearDown stops the device, closes the transport and
 * clears the controller singleton, so no link outlives its test.
 */
package device.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ble.EscapedProfile;
import card.reader.CardReaderDeviceInfo;
import card.reader.CardReaderError;
import card.reader.CommandWithTimeout;
import card.reader.ConnectionMode;
import card.reader.ReaderError;
import card.reader.ReaderInfo;
import card.reader.ReaderParameters;
import card.reader.ReaderResponse;
import command.QueuedCommand;
import command.SendDataCommand;
import command.SendFrameCommand;
import command.SendRawCommand;
import device.DeviceManager;
import protocol.BaseMessage;
import protocol.CardStatus;
import protocol.MessageException;
import protocol.UnprotectedCommand;
import reader.ConnectionState;
import reader.GattReader;
import reader.ReaderClient;
import reader.ReaderController;
import util.ByteUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reader.GattReader.waitFor;

/**
 * The device layer on the reader link: a PinPlusDevice and its CommandLoopThread, started as the
 * device manager is told of the ready reader, talking to a PIN+ reader played at the GATT boundary.
 */
@RunWith(RobolectricTestRunner.class)
public class PinPlusDeviceTest {
    /**
     * The same address goes into the reader parameters, so the client connects to exactly the
     * remote device whose GATT connection the GattReader later takes over.
     */
    private static final String ADDRESS = "00:11:22:33:AA:CC";

    /** What the device reports to its listener, in order. */
    final List<Object> heard = new CopyOnWriteArrayList<>();
    /**
     * Each callback adds one entry to heard: a string for plain events, the exception for a device
     * info error, a CardStatus parsed from the raw answer, or the response list for processed
     * messages.
     */
    final ReaderDevice.DeviceListener listener = new ReaderDevice.DeviceListener() {
        public void onStarted(ReaderDevice d) {
            heard.add("started");
        }

        public void onReady(ReaderDevice d) {
            heard.add("ready");
        }

        public void onDeviceInfoReceived(ReaderDevice d) {
            heard.add("device info");
        }

        public void onDeviceInfoError(MessageException e, ConnectionMode mode) {
            heard.add(e);
        }

        public void onWaitingForCardResultPinPlus(ReaderDevice d, ReaderResponse response) {
            // Records the whole response as hex, so the first test can match its tail while
            // leaving the sequence-dependent byte free in its pattern.
            heard.add("card wait " + ByteUtils.toHex(response.response));
        }

        public void onPrepareFileLoadResult(ReaderDevice d) {
            heard.add("file load prepared");
        }

        public void onLoadFileResult(ReaderDevice d) {
            heard.add("file loaded");
        }

        public void onEnteredProtectedMode(ReaderDevice d, ReaderResponse response) {
            heard.add("protected");
        }

        public void onCardStatusResult(ReaderDevice d, ReaderResponse status) {
            heard.add(new CardStatus(status.response));
        }

        public void onDisplayTextPleaseWait(ReaderDevice d) {
            heard.add("please wait");
        }

        public void onProcessedMessage(ReaderDevice d, List<ReaderResponse> responses) {
            heard.add(responses);
        }

        public void onStopped(ReaderDevice d) {
            heard.add("stopped");
        }

        public void onError(ReaderDevice d, List<ReaderResponse> responses, ReaderError error) {
            // With no responses gathered the bare error is recorded, otherwise the pair [error,
            // responses]; the failure tests tell these two cases apart by the entry's type.
            heard.add(responses == null ? error : Arrays.asList(error, responses));
        }
    };

    BluetoothDevice remote;
    PinPlusDevice device;
    ReaderClient client;
    CommandLoopThread loop;
    GattReader reader;

    @Before
    public void setUp() {
        // Set before any device exists; the identity check starts the loop only for this test's
        // device, never for a null or other device the manager reports.
        DeviceManager.getInstance().deviceListener = attached -> {
            if (attached == device) {
                loop.start();
            }
        };
        remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // A bonded remote lets the link connect straight away instead of registering a bond
        // receiver and waiting for pairing broadcasts.
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
    }

    @After
    public void tearDown() {
        if (device != null) {
            // Only when connect has run; stopping the device ends its loop, and closing the
            // transport releases the GATT link before the next test.
            device.stop();
            client.controller.transport.close();
        }
        // ReaderController keeps a static instance, so clearing it keeps one test's controller
        // from being reused by the next.
        ReaderController.instance = null;
    }

    /** Links the device to the reader as the SDK does; its loop starts once the link is ready. */
    void connect() throws InterruptedException {
        ReaderParameters.Builder builder = new ReaderParameters.Builder();
        builder.readerType = ReaderInfo.ReaderType.PIN_PLUS;
        builder.connectionMode = ConnectionMode.BLUETOOTH_SMART;
        builder.address = ADDRESS;
        ReaderParameters params = builder.build();
        device = new PinPlusDevice(DeviceManager.getInstance(), ReaderDevice.DeviceId.ID_SUMUP, params);
        client = new ReaderClient(RuntimeEnvironment.getApplication(), params, device);
        // The loop is created but not started here; the deviceListener from setUp starts it once
        // the device is attached.
        loop = new CommandLoopThread(device, client, listener);
        // Built after the client because GattReader takes the first GATT connection made on the
        // remote device; built earlier, its get(0) would find none and throw.
        reader = GattReader.pinPlus(remote);
        // heard must then hold exactly started and ready, so no other event may reach the listener
        // before the first command is queued.
        waitFor(() -> heard.contains("ready"));
        assertEquals(Arrays.asList("started", "ready"), heard);
    }

    static String base64(String hex) {
        // NO_WRAP keeps the Base64 text on one line with no trailing newline, as a single stored
        // command string.
        return Base64.encodeToString(ByteUtils.hexToBytes(hex), Base64.NO_WRAP);
    }

    /** The payment backend's unprotected command of this type, as the client keeps it. */
    void backendCommand(UnprotectedCommand.CommandType type, String data) {
        // Stores the frame data where a callback of this type looks it up, so the test supplies
        // what the payment backend would otherwise have sent.
        client.unprotectedCommands.put(type, new UnprotectedCommand(type, base64(data), 5000));
    }

    @Test
    public void deviceInfoTurnsOnSecureModeThenACardIsAwaitedAndItsStatusRead() throws InterruptedException {
        connect();
        device.requestDeviceInfo();
        // The device's first frame is acknowledged and answered with DEVICE_INFO; the returned
        // message is the request, so its payload is what the device sent.
        BaseMessage request = reader.answer(1, GattReader.DEVICE_INFO);
        assertEquals("0101C1C2C3C4C5C6C7C8C9CACBCCCDCECF", ByteUtils.toHex(request.mPayload));
        waitFor(() -> heard.contains("device info"));

        CardReaderDeviceInfo info = device.getDeviceInfo();
        assertEquals("1.0.36.8", info.mFirmwareVersionString);
        assertEquals("000000000064", info.mSerialNumber);
        assertEquals(80, info.mBatteryLevel);
        assertEquals("pin+", info.mDeviceName);
        // Reading the device info is expected to switch the escaped transport into secure mode,
        // which changes every later frame end.
        assertTrue(((EscapedProfile) client.controller.transport).secureMode);

        // Mirrors the transport's secure mode on the reader side; without it, the reader's
        // frame-end assertion fails on the next command.
        reader.secure = true;
        backendCommand(UnprotectedCommand.CommandType.CardWait, "0003FF02011E");
        backendCommand(UnprotectedCommand.CommandType.DisplayPleaseWait, "0003FF030102");
        backendCommand(UnprotectedCommand.CommandType.CardStatus, "0002FF0202");
        // Three commands queued at once, each answered in order as frames 2, 3 and 4, so the
        // device must send them one after another.
        device.sendCommand(new QueuedCommand(4, new WaitCardCallback(device)));
        device.sendCommand(new QueuedCommand(8, new DisplayTextCallback(device)));
        device.sendCommand(new QueuedCommand(6, new CardStatusCallback(device)));
        assertEquals("02011E", ByteUtils.toHex(reader.answer(2, "02010000").mPayload));
        assertEquals("030102", ByteUtils.toHex(reader.answer(3, "03010000").mPayload));
        assertEquals("0202", ByteUtils.toHex(reader.answer(4, "02020000C1").mPayload));

        // Six entries: started, ready, device info, then one per command in the order they were
        // queued.
        waitFor(() -> heard.size() == 6);
        assertTrue(((String) heard.get(3)).matches("card wait 0004..02010000"));
        assertEquals("please wait", heard.get(4));
        CardStatus status = (CardStatus) heard.get(5);
        assertTrue(status.mResponseStatusOk);
        assertTrue(status.mChipCardAvailable);
        assertTrue(status.mChipSource);
        assertTrue(status.mMagneticStripeSource);
    }

    @Test
    public void aFileLoadIsPreparedAndAFailedLoadIsReported() throws InterruptedException {
        connect();
        // The first answer carries status 0000 and completes the prepare; the second carries
        // another status, expected to surface as a bare GENERAL_ERROR with no responses.
        device.sendCommand(new SendRawCommand(ByteUtils.hexToBytes("0102"), new PrepareFileLoadCallback(device)));
        device.sendCommand(new SendDataCommand(ByteUtils.hexToBytes("A1A2A3"), true, new LoadFileCallback(device)));

        assertEquals("02080102", ByteUtils.toHex(reader.answer(1, "02080000").mPayload));
        // The device sends the three data bytes behind a header of its own, which the expected
        // payload spells out.
        assertEquals("0209010003A1A2A3", ByteUtils.toHex(reader.answer(2, "02096A82").mPayload));

        waitFor(() -> heard.size() == 4);
        assertEquals("file load prepared", heard.get(2));
        assertEquals(CardReaderError.GENERAL_ERROR, heard.get(3));
    }

    @Test
    public void aShortAnswerFailsTheFilePrepareAndLoad() throws InterruptedException {
        connect();
        device.sendCommand(new SendRawCommand(ByteUtils.hexToBytes("0102"), new PrepareFileLoadCallback(device)));
        device.sendCommand(new SendDataCommand(ByteUtils.hexToBytes("A1A2A3"), true, new LoadFileCallback(device)));
        // Each answer holds only two bytes after its length, too short for either callback:
        // prepare fails with its responses attached, load with the bare error.
        reader.answer(1, "0208");
        reader.answer(2, "0209");

        waitFor(() -> heard.size() == 4);
        assertEquals(CardReaderError.GENERAL_ERROR, ((List<?>) heard.get(2)).get(0));
        assertEquals(CardReaderError.GENERAL_ERROR, heard.get(3));
    }

    @Test
    public void processedMessagesAreGatheredAcrossTheirCommands() throws InterruptedException {
        connect();
        // One callback instance shared by both frames; it reports once, through
        // onProcessedMessage, after both answers, with one response per frame.
        MultiResponseCallback gather = new MultiResponseCallback(device, Arrays.asList("first", "second"));
        device.sendCommand(new SendFrameCommand(new CommandWithTimeout(base64("0003FF050101"), 5000), gather));
        device.sendCommand(new SendFrameCommand(new CommandWithTimeout(base64("0003FF050102"), 5000), gather));
        reader.answer(1, "05010000");
        reader.answer(2, "050100000A");

        waitFor(() -> heard.size() == 3);
        List<?> responses = (List<?>) heard.get(2);
        assertEquals(2, responses.size());
        // Gathered responses are whole answer frames as received, so only the tail is compared
        // against what the reader sent.
        assertTrue(ByteUtils.toHex(((ReaderResponse) responses.get(1)).response).endsWith("050100000A"));
    }

    @Test
    public void aFailedCommandDropsTheQueuedOnesAndReportsWhatWasGathered() throws InterruptedException {
        connect();
        MultiResponseCallback gather = new MultiResponseCallback(device, Arrays.asList("first", "second"));
        device.sendCommand(new SendFrameCommand(new CommandWithTimeout(base64("0003FF050101"), 5000), gather));
        device.sendCommand(new SendFrameCommand(new CommandWithTimeout(base64("0003FF050102"), 5000), gather));
        device.sendCommand(new SendFrameCommand(new CommandWithTimeout(base64("0003FF050103"), 5000), new ProcessedMessageCallback(device)));
        reader.answer(1, "05010000");
        // Frame 2 is refused twice under the controller's current ack sequence number: the first
        // refusal makes the link resend it as frame 3, the second fails it.
        reader.command(2);
        reader.send("0004FF8001FFF8", client.controller.ackSequenceNo);
        reader.command(3);
        reader.send("0004FF8001FFF8", client.controller.ackSequenceNo);

        // The third entry is [TRANSMISSION_ERROR, responses], holding the one response gathered
        // from the first command; the third queued command is dropped, not sent.
        waitFor(() -> heard.size() == 3);
        List<?> error = (List<?>) heard.get(2);
        assertEquals(CardReaderError.TRANSMISSION_ERROR, error.get(0));
        assertEquals(1, ((List<?>) error.get(1)).size());
        // A command queued after the failure still goes out as frame 4, showing the loop survived;
        // its payload byte matches the last data byte sent.
        device.sendCommand(new SendFrameCommand(new CommandWithTimeout(base64("0003FF050104"), 5000), new ProcessedMessageCallback(device)));
        assertEquals(4, reader.answer(4, "05010000").mPayload[2]);
        waitFor(() -> heard.size() == 4);
    }

    @Test
    public void stopEndsTheLoopAndTheLink() throws InterruptedException {
        connect();
        // stop returns true; the loop thread must then end within a second, the controller
        // singleton is cleared and the link reports STOPPED.
        assertTrue(device.stop());

        waitFor(() -> heard.contains("stopped"));
        loop.join(1000);
        assertFalse(loop.isAlive());
        assertNull(ReaderController.instance);
        assertEquals(ConnectionState.STOPPED, client.controller.state);
        assertFalse(device.isReady());
    }
}
