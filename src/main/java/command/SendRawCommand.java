package command;

import reader.ResponseCallback;

/**
 * Sends bytes to the reader as they are (module 2, command 8).
 */
public class SendRawCommand extends QueuedCommand {
    public final byte[] bytes;

    public SendRawCommand(byte[] bytes, ResponseCallback callback) {
        super(10, callback);
        this.bytes = bytes;
    }
}
