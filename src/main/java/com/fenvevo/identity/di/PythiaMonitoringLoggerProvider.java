/*
 * Bridges the monitoring component into the identity scope: each get() call fetches the
 * PythiaMonitoringLogger from MonitoringInjectionManager's own graph at that moment.
 */
package com.fenvevo.identity.di;

import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;

import javax.inject.Provider;

public final class PythiaMonitoringLoggerProvider implements Provider<PythiaMonitoringLogger> {
    public static final PythiaMonitoringLoggerProvider INSTANCE = new PythiaMonitoringLoggerProvider();

    @Override
    public final PythiaMonitoringLogger get() {
        return MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
    }
}
