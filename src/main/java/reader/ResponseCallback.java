/*
 * Receives an exchange's outcome, either the response body or an error.
 */
package reader;

import card.reader.CardReaderError;

public abstract class ResponseCallback {
    public abstract void onError(CardReaderError error);

    public abstract void onResult(byte[] data);
}
