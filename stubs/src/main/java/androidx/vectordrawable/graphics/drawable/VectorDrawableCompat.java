// Stands in for AndroidX VectorDrawableCompat: the framework loads the drawable resource.
package androidx.vectordrawable.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.DrawableWrapper;

public class VectorDrawableCompat extends DrawableWrapper {
    private VectorDrawableCompat(Resources resources, int id, Resources.Theme theme) {
        super(resources.getDrawable(id, theme));
    }

    public static VectorDrawableCompat create(Resources resources, int id, Resources.Theme theme) {
        return new VectorDrawableCompat(resources, id, theme);
    }
}
