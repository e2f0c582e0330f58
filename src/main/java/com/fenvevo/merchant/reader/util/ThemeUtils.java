package com.fenvevo.merchant.reader.util;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The colour that the context's theme gives the attribute. */
    public static int getColorFromThemeAttribute(int attr, Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
