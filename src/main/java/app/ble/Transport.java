package app.ble;

/**
 * Transports are used by profiles to communicate with an external device.
 */
public interface Transport {
    /**
     * Write a message to the remote device.
     *
     * @param data contents to write
     */
    void write(byte[] data);

    /**
     * Close the transport.
     */
    void close();

    /**
     * Disconnect transport from device.
     */
    void disconnect();

    /**
     * Whether the transport is connected to the remote device.
     *
     * @return whether the connection is established
     */
    boolean isConnected();

    /**
     * What a BleManager reports to: the GATT transport that owns it, told of a failed operation.
     */
    abstract class TransportListener implements BleManager.ManagerListener {
        public final GattTransport transport;

        protected TransportListener(GattTransport transport) {
            this.transport = transport;
        }

        public abstract void fail();
    }
}
