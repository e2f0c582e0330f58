// Stands in for the Mixpanel analytics switch, which the analytics module binds.
package com.fenvevo.base.analytics.tracking;

public class MixpanelAnalyticsFlag {
}
