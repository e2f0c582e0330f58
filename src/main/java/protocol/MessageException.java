/*
 * Unchecked parse error for reader frames; data holds the offending bytes, or null when none were
 * given.
 */
package protocol;

public class MessageException extends RuntimeException {
    public byte[] data;

    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, byte[] data) {
        super(message);
        this.data = data;
    }
}
