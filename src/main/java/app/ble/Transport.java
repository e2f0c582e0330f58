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
}
