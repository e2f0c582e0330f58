package display;

import logging.SdkLog;

/**
 * Texts of device ids and command types for toString and the log.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static String modelName(int code) {
        return String.format("0x%02X", code);
    }

    public static String describe(int type) {
        return "command type " + type;
    }

    public static void logBytes(int type) {
        SdkLog.verbose(describe(type));
    }
}
