// Stands in for AndroidX VectorDrawableCompat: the framework loads the drawable resource.
package vectors;

import android.content.res.Resources;
import android.graphics.drawable.DrawableWrapper;

public class VectorDrawableLoader extends DrawableWrapper {
    private VectorDrawableLoader(Resources resources, int id, Resources.Theme theme) {
        super(resources.getDrawable(id, theme));
    }

    public static VectorDrawableLoader load(Resources resources, int id, Resources.Theme theme) {
        return new VectorDrawableLoader(resources, id, theme);
    }
}
