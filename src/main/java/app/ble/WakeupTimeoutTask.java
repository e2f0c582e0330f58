package app.ble;

import logging.SdkLog;

/*
 * Fails the transport when the reader did not wake up in time.
 */
public class WakeupTimeoutTask implements Runnable {
    public final GattTransport transport;

    public WakeupTimeoutTask(GattTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        SdkLog.warn("Wakeup timeout reached");
        // Has no effect when the transport is already closed.
        this.transport.onCommunicationFailed();
    }
}
