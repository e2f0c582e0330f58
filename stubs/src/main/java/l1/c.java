// Stands in for FirebaseUI's helper that builds the sign-in screen's intent.
package l1;

import android.content.Context;
import android.content.Intent;

public final class c {
    private c() {
    }

    public static Intent t(Context context, Class<?> activity, j1.c flowParameters) {
        return new Intent(context, activity).putExtra("extra_flow_params", flowParameters);
    }
}
