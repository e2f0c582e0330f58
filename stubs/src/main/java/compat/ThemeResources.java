// Stands in for AndroidX's ContextCompat colour lookup, under the name the app's code uses.
package compat;

import android.content.Context;

public final class ThemeResources {
    public static final Object lock = new Object();

    private ThemeResources() {
    }

    public static final class Colors {
        private Colors() {
        }

        public static int getColor(Context context, int id) {
            return context.getColor(id);
        }
    }
}
