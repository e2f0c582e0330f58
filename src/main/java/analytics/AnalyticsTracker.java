package analytics;

import android.os.Bundle;

/**
 * Where the SDK's parts report user actions and events.
 */
public interface AnalyticsTracker {

    void setUserID(String identifier);

    void setUserProperty(String name, String value);

    void trackEvent(String name, Bundle properties);
}
