/*
 * Runs the reader client against a USB reader played inside Robolectric, where a shadow of
 * UsbDeviceConnection queues each bulk OUT transfer for the test and feeds bulk IN reads from a
 * queue the test fills. attachReader registers a device with one bulk endpoint each way. The test
 * waits for the device manager to report the reader, sends one command, decodes the frame the app
 * wrote, and answers with an acknowledgement and a reply. The client field and the
 * ReaderController singleton are cleared in tearDown after each test.
 */
package reader;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.ble.UsbTransport;
import card.reader.CardReaderError;
import card.reader.ConnectionMode;
import card.reader.ReaderInfo;
import card.reader.ReaderParameters;
import device.DeviceManager;
import device.reader.PinPlusDevice;
import device.reader.ReaderDevice;
import framing.FrameCodec;
import protocol.BaseMessage;
import util.ByteUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static reader.GattReader.waitFor;

/**
 * The reader link over USB to an Air reader, which the test plays at the USB boundary: its bulk
 * endpoints take the app's frames and hand back the reader's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbLinkTest.UsbReader.class)
public class UsbLinkTest {
    /**
     * Set by the test so tearDown can close the transport; it stays null if the test fails before
     * the client is built.
     */
    ReaderClient client;

    /** The reader's end of the cable. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbReader extends ShadowUsbDeviceConnection {
        /**
         * One array per OUT transfer, cut to the length the app passed rather than the buffer's
         * size.
         */
        final BlockingQueue<byte[]> fromApp = new LinkedBlockingQueue<>();
        /**
         * Each IN transfer hands back at most one of these arrays, so a frame the test splits
         * arrives over separate reads.
         */
        final BlockingQueue<byte[]> toApp = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // OUT is the app writing, which is always taken in full; any other direction is a
            // read.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                fromApp.add(Arrays.copyOf(buffer, length));
                return length;
            }
            try {
                // Waits only 20 ms and reports 0 bytes when nothing is queued, so a caller polling
                // this connection gets an empty read instead of blocking.
                byte[] data = toApp.poll(20, TimeUnit.MILLISECONDS);
                if (data == null) {
                    return 0;
                }
                System.arraycopy(data, 0, buffer, 0, data.length);
                return data.length;
            } catch (InterruptedException e) {
                // An interrupted read reports -1, the value bulkTransfer uses for failure.
                return -1;
            }
        }
    }

    @After
    public void tearDown() {
        // Closes the link this test opened and clears the controller singleton, so the next test
        // builds its own.
        if (client != null) {
            client.controller.transport.close();
        }
        ReaderController.instance = null;
    }

    static UsbDevice attachReader() {
        // Interface classes 2 and 10 are the USB communications and data classes, and only the
        // data interface carries endpoints.
        UsbInterface control = new UsbInterface(0, 0, "control", 2, 0, 0);
        control.setEndpoints(new UsbEndpoint[0]);
        UsbInterface data = new UsbInterface(1, 0, "data", 10, 0, 0);
        // Address 0x01 has the direction bit clear, so it is OUT, and 0x82 has bit 7 set, so it is
        // IN, which is the split bulkTransfer above relies on.
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x0001, 0, 0, 0, "maker", "Air",
                "1.0", new UsbConfiguration[]{configuration}, "A1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "A1";
                    }
                });
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registers the device with permission already granted, so the app can open it without
        // asking.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Test
    public void commandIsAnsweredOverUsb() throws InterruptedException {
        List<ReaderDevice> attached = new CopyOnWriteArrayList<>();
        DeviceManager.getInstance().deviceListener = attached::add;
        List<Object> answers = new CopyOnWriteArrayList<>();
        attachReader();
        ReaderParameters.Builder builder = new ReaderParameters.Builder();
        builder.readerType = ReaderInfo.ReaderType.AIR;
        builder.connectionMode = ConnectionMode.CABLE;
        ReaderParameters params = builder.build();
        PinPlusDevice device = new PinPlusDevice(DeviceManager.getInstance(), ReaderDevice.DeviceId.ID_SUMUP, params);

        client = new ReaderClient(RuntimeEnvironment.getApplication(), params, device);
        // Sends only after the device manager has passed this device to the listener, which the
        // test treats as the link being ready.
        waitFor(() -> attached.contains(device));
        client.sendCommand(ByteUtils.hexToBytes("0003FF010142"), new ResponseCallback() {
            @Override
            public void onError(CardReaderError error) {
                answers.add(error);
            }

            @Override
            public void onResult(byte[] data) {
                answers.add(data);
            }
        }, 5000);

        // The shadow belongs to the connection the transport opened, so its queues are the ones
        // the app writes to and reads from.
        UsbReader reader = Shadow.extract(((UsbTransport) client.controller.transport).connection);
        // The answers below reuse this frame's sequence number, marking them as replies to this
        // command.
        BaseMessage command = new BaseMessage(reader.fromApp.poll(), true);
        assertEquals(0x42, command.mPayload[2]);
        byte[] ack = FrameCodec.buildFrame(ByteUtils.hexToBytes("0004FF80010000"), command.mSequenceNumber);
        byte[] answer = FrameCodec.buildFrame(ByteUtils.hexToBytes("0005FF0101000007"), command.mSequenceNumber);
        // The acknowledgement goes over two reads, its first 5 bytes and then the rest, so the app
        // has to join a frame split across transfers; the reply follows whole.
        reader.toApp.add(Arrays.copyOf(ack, 5));
        reader.toApp.add(Arrays.copyOfRange(ack, 5, ack.length));
        reader.toApp.add(answer);

        // Only the reply reaches the callback, and its expected text is the reply's hex with the
        // sequence number in place of the FF byte it was built with.
        waitFor(() -> answers.size() == 1);
        assertEquals("0005" + ByteUtils.intToHex(command.mSequenceNumber) + "0101000007",
                ByteUtils.toHex((byte[]) answers.get(0)));
    }
}
