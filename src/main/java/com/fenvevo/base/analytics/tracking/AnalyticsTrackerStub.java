/*
 * An AnalyticsTracker that records nothing: every method is empty. isEnabled returns false even
 * after setEnabled(true), because no state is kept.
 */
package com.fenvevo.base.analytics.tracking;

import android.os.Bundle;

import analytics.AnalyticsTracker;

import javax.inject.Inject;

public class AnalyticsTrackerStub implements AnalyticsTracker {

    @Inject
    public AnalyticsTrackerStub() {
    }

    public void flush() {

    }

    /**
     * Always false, whatever setEnabled was given.
     */
    public boolean isEnabled() {
        return false;
    }

    public void setCurrentScreen(String screen) {

    }

    public void setEnabled(boolean enabled) {

    }

    @Override
    public void setUserID(String identifier) {

    }

    public void setUserProperties(Bundle properties) {

    }

    @Override
    public void setUserProperty(String name, String value) {

    }

    @Override
    public void trackEvent(String name, Bundle properties) {

    }
}
