package support;

public final class ProtocolUtils {

    private ProtocolUtils() {
    }

    /**
     * Queued command types count from 1, the command loop's codes from 0: type 9 (device info)
     * is code 8.
     */
    public static int commandCode(int type) {
        return type - 1;
    }
}
