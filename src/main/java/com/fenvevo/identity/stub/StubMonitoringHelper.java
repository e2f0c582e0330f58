/*
 * Lets code that needs a MonitoringHelper run with no monitoring backend; the @Inject constructor
 * lets Toothpick build it through StubMonitoringHelper__Factory.
 */
package com.fenvevo.identity.stub;

import com.fenvevo.identity.helper.MonitoringHelper;

import javax.inject.Inject;

/**
 * MonitoringHelper that reports nothing.
 */
public final class StubMonitoringHelper implements MonitoringHelper {

    @Inject
    public StubMonitoringHelper() {
    }

    @Override
    public void logFailedAuth(Throwable throwable) {
    }

    @Override
    public void logFailedGetDiscoveryConfig(Throwable throwable) {
    }

    @Override
    public void logTokenRefreshResult(boolean isTokenValid, Throwable reason) {
    }
}
