/*
 * Runs on the USB receive thread, looping while the transport stays connected. Each pass checks
 * device availability, blocks on a bulk read into the shared buffer, and feeds any bytes read to
 * the frame assembler.
 */
package app.ble;

import device.DeviceUtils;

public class UsbReader implements Runnable {
    public final UsbTransport transport;

    public UsbReader(UsbTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        while (this.transport.connected) {
            if (!DeviceUtils.isAvailable(this.transport.context)) {
                this.transport.failTransport();
                return;
            }

            // A timeout of 0 waits with no limit, so the loop rechecks connected only after a
            // transfer returns.
            int bytesRead = this.transport.connection.bulkTransfer(
                    this.transport.readEndpoint, this.transport.readBuffer.array(),
                    this.transport.readBuffer.array().length, 0);

            if (bytesRead > 0) {
                byte[] data = new byte[bytesRead];
                // The transfer writes straight into the backing array, leaving the position at 0.
                // get therefore copies the first bytesRead bytes, and clear resets the buffer for
                // the next read.
                this.transport.readBuffer.get(data, 0, bytesRead);
                this.transport.readBuffer.clear();
                this.transport.assembler.feed(data);
            }
        }
    }
}
