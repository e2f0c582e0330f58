package com.fenvevo.base.analytics.reporting;

/**
 * Where the SDK reports caught exceptions, with the user they happened to.
 */
public interface CrashTracker {

    void logException(Throwable t);

    void setUserIdentifier(String identifier);
}
