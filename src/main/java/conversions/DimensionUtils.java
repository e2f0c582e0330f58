package conversions;

import android.content.Context;

/**
 * Resource lookups for the design library's views.
 */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
