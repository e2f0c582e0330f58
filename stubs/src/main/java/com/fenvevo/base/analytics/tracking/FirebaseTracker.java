// Stands in for the analytics service: keeps each event it is given, with the user's id and properties, in lists a test can read.
package com.fenvevo.base.analytics.tracking;

import android.content.Context;
import android.os.Bundle;

import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseTracker implements AnalyticsTracker {
    public final List<String> events = new ArrayList<>();
    public final List<Bundle> eventProperties = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;

    public FirebaseTracker(Context context) {
    }

    @Override
    public void setUserID(String identifier) {
        userId = identifier;
    }

    @Override
    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    @Override
    public void trackEvent(String name, Bundle properties) {
        events.add(name);
        eventProperties.add(properties);
    }
}
