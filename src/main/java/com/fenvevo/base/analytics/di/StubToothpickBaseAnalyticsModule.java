package com.fenvevo.base.analytics.di;

import analytics.AnalyticsTracker;
import analytics.RemoteConfiguration;

import com.fenvevo.base.analytics.remoteconfig.RemoteConfigurationStub;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.base.analytics.reporting.CrashTrackerStub;
import com.fenvevo.base.analytics.tracking.AnalyticsTrackerStub;

import toothpick.config.Binding;
import toothpick.config.Module;

/**
 * Binds the same three interfaces as ToothpickBaseAnalyticsModule, so either module can back the
 * scope. All three stubs use CLASS mode.
 */
public final class StubToothpickBaseAnalyticsModule extends Module {

	public StubToothpickBaseAnalyticsModule() {
        // Each interface is bound to its stub class.
        Binding remoteConfigurationBinding = bind(RemoteConfiguration.class);
        remoteConfigurationBinding.to(RemoteConfigurationStub.class).singletonInScope();
        Binding analyticsTrackerBinding = bind(AnalyticsTracker.class);
        analyticsTrackerBinding.to(AnalyticsTrackerStub.class).singletonInScope();
        Binding crashTrackerBinding = bind(CrashTracker.class);
        crashTrackerBinding.to(CrashTrackerStub.class).singletonInScope();
    }
}
