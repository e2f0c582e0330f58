package command;

import reader.ResponseCallback;

/**
 * A command waiting in the device's command loop: its type (ProtocolUtils.commandCode picks the
 * frame) and the callback of its response.
 */
public class QueuedCommand {
    public final int type;
    public final ResponseCallback callback;

    public QueuedCommand(int type, ResponseCallback callback) {
        this.type = type;
        this.callback = callback;
    }
}
