/*
 * Sends health events to the analytics tracker, each as a fixed event name with one string
 * property in a Bundle.
 */
package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

import analytics.AnalyticsTracker;

/**
 * The SDK's health events, as the analytics tracker receives them.
 */
public final class AppMonitoringTracking {

    private AppMonitoringTracking() {
    }

    public static void trackCertificateExceptionCaught(AnalyticsTracker analyticsTracker, String exceptionName) {
        Bundle properties = new Bundle();
        // The exception name is stored as given, so a null name puts a null string in the Bundle.
        properties.putString("exception", exceptionName);
        analyticsTracker.trackEvent("certificate_exception_caught", properties);
    }

    public static void trackLocationServicesMalfunction(AnalyticsTracker analyticsTracker, String reason) {
        Bundle properties = new Bundle();
        properties.putString("reason", reason);
        analyticsTracker.trackEvent("location_services_malfunction", properties);
    }
}
