/*
 * Passes each complete frame from the USB transport's assembler straight to its ReaderController,
 * with no unwrapping and no protocol-error filtering.
 */
package app.ble;

import reader.FrameDecoder;
import reader.ReaderController;

public class UsbFrameForwarder implements FrameDecoder.FrameCallback {
    public final UsbTransport transport;

    public UsbFrameForwarder(UsbTransport transport) {
        this.transport = transport;
    }

    @Override
    public void onFrame(byte[] frame) {
        ((ReaderController) this.transport.listener).onMessage(frame);
    }
}
