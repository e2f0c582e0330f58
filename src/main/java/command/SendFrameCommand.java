package command;

import card.reader.CommandWithTimeout;
import reader.ResponseCallback;

/**
 * Sends a command that comes ready made, with its own time-out.
 */
public class SendFrameCommand extends QueuedCommand {
    public final CommandWithTimeout command;

    public SendFrameCommand(CommandWithTimeout command, ResponseCallback callback) {
        super(2, callback);
        this.command = command;
    }
}
