/*
 * No-op CrashTracker: both methods ignore their argument, so exceptions and user identifiers are
 * dropped.
 */
package com.fenvevo.base.analytics.reporting;

import javax.inject.Inject;

/**
 * Reports nothing.
 */
public class CrashTrackerStub implements CrashTracker {

    @Inject
    public CrashTrackerStub() {
    }

    @Override
    public void logException(Throwable t) {
    }

    @Override
    public void setUserIdentifier(String identifier) {
    }
}
