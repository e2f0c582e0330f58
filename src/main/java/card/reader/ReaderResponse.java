/*
 * Wraps the raw bytes returned by a reader together with an error slot; the only constructor
 * leaves readerError null. toBase64 encodes the bytes as single-line Base64, and toString shows
 * them as hex.
 */
package card.reader;

import android.util.Base64;
import util.ByteUtils;

public class ReaderResponse {
    public final byte[] response;
    public final ReaderError readerError;

    public ReaderResponse(byte[] response) {
        this.response = response;
        this.readerError = null;
    }

    /**
     * Converts the response to a base64 encoded String
     *
     * @return base64 encoded String or null if there is an error
     */
    public String toBase64() {
        // Null and empty both give null, so callers cannot tell an empty response from a missing
        // one.
        if (response == null || response.length == 0) {
            return null;
        }

        try {
            return Base64.encodeToString(response, Base64.NO_WRAP);
        } catch (AssertionError assertionError) {
            assertionError.getMessage();
            return null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReaderResponse{");
        sb.append("mResponse='").append(ByteUtils.toHex(response)).append('\'');
        sb.append(", mReaderError='").append(readerError).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
