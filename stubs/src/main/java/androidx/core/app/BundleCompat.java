// Stands in for AndroidX core's BundleCompat, as androidx.browser's custom tabs intent builder calls it.
package androidx.core.app;

import android.os.Bundle;
import android.os.IBinder;

public final class BundleCompat {
    private BundleCompat() {
    }

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }
}
