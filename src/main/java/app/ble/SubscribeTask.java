package app.ble;

/**
 * Subscribes to the reader's notifications once it has had time to wake up.
 */
public class SubscribeTask implements Runnable {
    public final GattTransport transport;

    public SubscribeTask(GattTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        this.transport.setNotification(this.transport.notifyCharacteristic, true);
    }
}
