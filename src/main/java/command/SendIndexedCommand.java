package command;

import reader.ResponseCallback;

/**
 * Sends an indexed command (module 1, command 0xFE).
 */
public class SendIndexedCommand extends QueuedCommand {
    public final byte[] bytes;

    public SendIndexedCommand(byte[] bytes, ResponseCallback callback) {
        super(12, callback);
        this.bytes = bytes;
    }
}
