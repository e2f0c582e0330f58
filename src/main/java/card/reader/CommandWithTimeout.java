/*
 * Pairs a reader command, given as Base64 text and decoded once in the constructor, with a timeout
 * value; toString shows the decoded bytes as hex.
 */
package card.reader;

import android.util.Base64;
import util.ByteUtils;

public class CommandWithTimeout {
    public final byte[] mCommandBytes;
    public final int mTimeout;

    public CommandWithTimeout(String base64Command, int timeout) {
        mTimeout = timeout;
        // Android's Base64.decode throws IllegalArgumentException on bad padding, so malformed
        // text fails construction.
        mCommandBytes = Base64.decode(base64Command, Base64.NO_WRAP);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CommandWithTimeout{");
        sb.append("mCommandBytes=").append(ByteUtils.toHex(mCommandBytes));
        sb.append(", mTimeout=").append(mTimeout);
        sb.append('}');
        return sb.toString();
    }
}
