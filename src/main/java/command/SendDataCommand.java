package command;

import reader.ResponseCallback;

/**
 * Sends data to the reader, encrypted or not (module 2, command 9).
 */
public class SendDataCommand extends QueuedCommand {
    public final byte[] bytes;
    public final boolean encrypted;

    public SendDataCommand(byte[] bytes, boolean encrypted, ResponseCallback callback) {
        super(11, callback);
        this.bytes = bytes;
        this.encrypted = encrypted;
    }
}
