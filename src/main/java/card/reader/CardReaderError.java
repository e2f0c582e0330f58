/*
 * Enumerates reader-specific error kinds as ReaderError values. Every constant carries the same
 * error code 3, so only name() tells them apart, and toString prints both.
 */
package card.reader;

/*
    This represents card reader specific errors
 */
public enum CardReaderError implements ReaderError {

    GENERAL_ERROR(3),
    TRANSPORT_ERROR(3),
    TRANSPORT_DISCONNECTED(3),
    TRANSMISSION_ERROR(3),
    NOT_ALLOWED(3),
    INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE(3);

    public int mErrorCode;

    CardReaderError(int errorCode) {
        this.mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CardReaderError{");
        sb.append("Name = ").append(name());
        sb.append(" mErrorCode=").append(mErrorCode);
        sb.append('}');
        return sb.toString();
    }
}
