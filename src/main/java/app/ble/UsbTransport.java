/*
 * Talks to a reader over USB, using the first attached device, its interface 1, endpoint 0 for
 * writes and endpoint 1 for reads. Once the interface is claimed, a main-looper callback 50 ms
 * later marks the transport connected, tells the controller it is ready and starts the UsbReader
 * thread. Frames reassembled from reads reach the controller through UsbFrameForwarder. Each write
 * is one blocking bulk transfer, and failures close the connection and report a transport error.
 */
package app.ble;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

import card.reader.CardReaderError;
import device.DeviceUtils;
import logging.SdkLog;
import reader.FrameDecoder;
import reader.MessageAssembler;
import reader.ReaderController;

/**
 * A transport which communicates with the reader via USB.
 */
public class UsbTransport implements Transport {
    public final ProfileListener listener;
    public Context context;
    public UsbDeviceConnection connection;
    public FrameDecoder assembler;
    /**
     * A read takes at most 4096 bytes, and the same buffer is reused for every read.
     */
    public ByteBuffer readBuffer = ByteBuffer.allocate(4096);
    /**
     * Volatile because the main-thread callback and close write it while the receiver thread reads
     * it in its loop.
     */
    public volatile boolean connected;
    public UsbEndpoint readEndpoint;
    public UsbEndpoint writeEndpoint;
    public UsbInterface usbInterface;

    /**
     * Create transport.
     *
     * @param context a context
     * @param listener a profile listener
     */
    public UsbTransport(Context context, ProfileListener listener) {
        this.listener = listener;
        this.context = context;
        this.assembler = new MessageAssembler(new UsbFrameForwarder(this));

        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        // With no USB device attached, next() throws NoSuchElementException from the constructor.
        UsbDevice device = usbManager.getDeviceList().values().iterator().next();

        this.usbInterface = device.getInterface(1);
        this.writeEndpoint = usbInterface.getEndpoint(0);
        this.readEndpoint = usbInterface.getEndpoint(1);

        this.connection = usbManager.openDevice(device);

        // Passing true forces the interface to be claimed even if a kernel driver holds it.
        boolean success = connection.claimInterface(usbInterface, true);
        if (!success) {
            SdkLog.debug("Cannot claim the interface: " + usbInterface);
            // On failure, connected stays false and the delayed start is not posted, so no
            // receiver thread is started.
            failTransport();
        }

        if (success) {
            // Wait a bit after the interface has been claimed
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    ((ReaderController) UsbTransport.this.listener).onReady();
                    new Thread(new UsbReader(UsbTransport.this), "USB-Receiver").start();
                }
            }, 50);
        }
    }

    public final void failTransport() {
        SdkLog.debug("onCommunicationFailed()");
        close();
        ((ReaderController) this.listener).onFatalError(CardReaderError.TRANSPORT_ERROR);
    }

    @Override
    public synchronized void write(byte[] data) {
        if (!DeviceUtils.isAvailable(this.context)) {
            failTransport();
            return;
        }

        this.assembler.reset();

        // A return of -1 marks a failed transfer. In that case the controller is told before the
        // connection is closed.
        if (this.connection.bulkTransfer(this.writeEndpoint, data, data.length, 0) == -1) {
            SdkLog.debug("Cannot write to target");
            ((ReaderController) this.listener).onFatalError(CardReaderError.TRANSPORT_ERROR);
            close();
        }
    }

    @Override
    public synchronized void close() {
        // Clearing this ends the UsbReader loop at its next check.
        this.connected = false;
        this.connection.releaseInterface(this.usbInterface);
        this.connection.close();
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Left empty, so all USB teardown goes through close.
     */
    @Override
    public void disconnect() {

    }

}
