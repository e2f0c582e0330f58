/*
 * Static helpers that record login and sign-up events, one for the button click and one for
 * success, each through the tracker passed in with null as the second argument.
 */
package com.fenvevo.merchant.reader.identitylib.tracking;

import analytics.AnalyticsTracker;

public class LoginScreenTracking {


    /**
     * These strings are the event names the tracker receives, so renaming one changes what is
     * recorded.
     */
    public static final String EVENT_LOGIN_SUCCESS = "login";
    public static final String EVENT_LOGIN_CLICKED = "login_clicked";

    public static final String EVENT_SIGNUP_SUCCESS = "sign_up";
    public static final String EVENT_SIGNUP_CLICKED = "sign_up_clicked";

    public static void trackLoginSuccess(AnalyticsTracker analyticsTracker) {
        analyticsTracker.trackEvent(EVENT_LOGIN_SUCCESS, null);
    }

    public static void trackLoginClicked(AnalyticsTracker analyticsTracker) {
        analyticsTracker.trackEvent(EVENT_LOGIN_CLICKED, null);
    }

    public static void trackSignupSuccess(AnalyticsTracker analyticsTracker) {
        analyticsTracker.trackEvent(EVENT_SIGNUP_SUCCESS, null);
    }

    public static void trackSignupClicked(AnalyticsTracker analyticsTracker) {
        analyticsTracker.trackEvent(EVENT_SIGNUP_CLICKED, null);
    }
}
