package card.reader;

/**
 * An error that a reader reports; CardReaderError holds the link's.
 */
public interface ReaderError {
}
