// Stands in for the Cloud Functions component: functions instances by region (a), the app (d), its context (b) and context provider (c).
package w6;

import android.content.Context;

import appcore.AppInstance;

import java.util.HashMap;
import java.util.Map;

public class h_2 {
    public final Map<String, f_2> a = new HashMap<>();
    public final Context b;
    public final Object c = null;
    public final AppInstance d;

    public h_2(AppInstance app) {
        d = app;
        b = app.a;
    }
}
