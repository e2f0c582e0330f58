package theming;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Theme and drawable helpers for the design library's views.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** A dimension of the context's theme, in pixels; 0 when the theme does not set it. */
    public static float resolveAttrDimension(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.getDimension(context.getResources().getDisplayMetrics());
    }

    /** Pixels to scaled pixels, the unit of TextView.setTextSize(float). */
    public static float scaledDimension(Resources resources, float pixels) {
        return pixels / resources.getDisplayMetrics().scaledDensity;
    }

    public static Drawable loadDrawable(Context context, int drawableRes) {
        return context.getDrawable(drawableRes);
    }

    public static Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
        Drawable tinted = drawable.mutate();
        tinted.setTint(context.getColor(colorRes));
        return tinted;
    }
}
