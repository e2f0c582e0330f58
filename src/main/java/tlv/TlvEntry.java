package tlv;

/**
 * One tag-length-value entry of a reader response.
 */
public class TlvEntry {
    private final int tag;
    private final byte[] value;

    public TlvEntry(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
