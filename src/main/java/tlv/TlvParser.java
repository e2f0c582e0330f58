package tlv;

import java.util.Arrays;
import java.util.Vector;

import protocol.MessageException;

/**
 * Reads the TLV entries of a reader response: a one-byte tag, a BER length (one byte below 0x80,
 * else 0x8N and N length bytes), then the value.
 */
public final class TlvParser {

    private TlvParser() {
    }

    /**
     * Adds the entry at position to entries and returns the position after it.
     */
    public static int parseEntry(Vector<TlvEntry> entries, byte[] data, int position) {
        int tag = data[position++] & 0xFF;
        int length = data[position++] & 0xFF;
        if (length > 0x80) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = length << 8 | data[position++] & 0xFF;
            }
        }
        if (position + length > data.length) {
            throw new MessageException("TLV entry " + Integer.toHexString(tag) + " runs past the data", data);
        }
        entries.add(new TlvEntry(tag, Arrays.copyOfRange(data, position, position + length)));
        return position + length;
    }
}
