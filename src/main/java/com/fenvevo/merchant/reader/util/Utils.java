package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

public final class Utils {

    private Utils() {
    }

    /** The number that the text spells, or 0 when it spells none. */
    public static int asInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A string of the SDK's resources. */
    public static String getString(int resId) {
        return ReaderModuleCoreState.Instance().getContext().getString(resId);
    }
}
