/*
 * Checked error from state transitions; the controller turns it into a communication failure.
 */
package reader;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
