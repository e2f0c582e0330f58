package protocol;

/**
 * A status that the reader reports unasked (module 129): the notification's command id and its
 * status byte.
 */
public class StatusWord {
    public final int commandId;
    public final int status;

    public StatusWord(int commandId, int status) {
        this.commandId = commandId;
        this.status = status;
    }

    @Override
    public String toString() {
        return "StatusWord{commandId=" + commandId + ", status=" + status + '}';
    }
}
