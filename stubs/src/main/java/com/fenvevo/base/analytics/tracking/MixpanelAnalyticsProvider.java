// Stands in for the Mixpanel analytics service, which the analytics module binds.
package com.fenvevo.base.analytics.tracking;

public class MixpanelAnalyticsProvider {
}
