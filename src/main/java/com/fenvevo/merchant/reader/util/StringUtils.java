package com.fenvevo.merchant.reader.util;

import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    /** The text, or the alternative when the text is null or empty. */
    public static String getAltString(String text, String alternative) {
        return TextUtils.isEmpty(text) ? alternative : text;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
