// Stands in for the Crashlytics client's core: keeps the custom keys it is given in `customKeys`.
package com.google.firebase.crashlytics.internal.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashlyticsCore {
    public final Map<String, String> customKeys = new ConcurrentHashMap<>();
    public final CrashlyticsController controller = new CrashlyticsController();

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
