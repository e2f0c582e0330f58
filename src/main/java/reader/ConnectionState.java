package reader;

/**
 * The reader link's states. A command waits for the reader's ACK, then for its response. A
 * time-out, a NACK or an unreadable message gets one more try (the command written again, or a
 * status query that asks the reader to repeat); a second fault throws, which fails the command.
 */
public enum ConnectionState {
    NOT_READY,
    IDLE,
    WAITING_FOR_ACK,
    WAITING_FOR_RESPONSE,
    RETRYING,
    STOPPED;

    public String describe() {
        return "ConnectionState " + name();
    }

    public ConnectionState onReady() {
        return this == NOT_READY ? IDLE : this;
    }

    public ConnectionState onCommandSent() {
        return this == STOPPED ? this : WAITING_FOR_ACK;
    }

    public ConnectionState onAck() {
        return isWaiting() ? WAITING_FOR_RESPONSE : this;
    }

    public ConnectionState onResponse() {
        return isWaiting() ? IDLE : this;
    }

    public ConnectionState onTransportError() {
        return STOPPED;
    }

    public ConnectionState onAckTimeout() throws ReaderException {
        return retry("No ACK", true);
    }

    public ConnectionState onNack() throws ReaderException {
        return retry("NACK", true);
    }

    public ConnectionState onRecvTimeout() throws ReaderException {
        return retry("No response", false);
    }

    public ConnectionState onInvalidResponse() throws ReaderException {
        return retry("Invalid response", false);
    }

    private boolean isWaiting() {
        return this == WAITING_FOR_ACK || this == WAITING_FOR_RESPONSE || this == RETRYING;
    }

    private ConnectionState retry(String fault, boolean resend) throws ReaderException {
        if (!isWaiting()) {
            return this;
        }
        if (this == RETRYING) {
            throw new ReaderException(fault + " after a retry");
        }
        ReaderController controller = ReaderController.getInstance();
        if (resend) {
            controller.cancelAckTimeout();
            controller.scheduleAckTimeout(controller.lastCommand);
            controller.handler.post(new ResendTask(controller));
        } else {
            controller.sendStatusQuery();
        }
        return RETRYING;
    }
}
