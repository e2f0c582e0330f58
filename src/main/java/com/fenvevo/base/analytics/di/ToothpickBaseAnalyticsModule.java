/*
 * Toothpick module that binds remote configuration, analytics tracking and crash tracking for a
 * scope, plus two classes bound to themselves. Remote configuration and the tracker are built
 * lazily by anonymous providers that capture the constructor arguments, and
 * providesSingletonInScope keeps one provided instance per scope. The crash tracker is bound to a
 * class, so Toothpick constructs it itself.
 */
package com.fenvevo.base.analytics.di;

import analytics.AnalyticsTracker;
import analytics.RemoteConfiguration;

import android.content.Context;

import com.fenvevo.analyticskit.GreenRobotNotifier;
import com.fenvevo.base.analytics.remoteconfig.FirebaseRemoteConfiguration;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.base.analytics.reporting.CrashlyticsHelper;
import com.fenvevo.base.analytics.tracking.FirebaseTracker;
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsFlag;
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsProvider;

import events.EventListener;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import toothpick.config.Binding;
import toothpick.config.Module;

public final class ToothpickBaseAnalyticsModule extends Module {

    public ToothpickBaseAnalyticsModule(final Context context, final EventListener eventBus, final boolean isInternalBuild) {
        super();
        // Remote configuration and tracker come from provider instances.
        Binding remoteConfigurationBinding = bind(RemoteConfiguration.class);
        remoteConfigurationBinding.toProviderInstance(new Provider<RemoteConfiguration>() {
            @Override
            public final FirebaseRemoteConfiguration get() {
                // The event listener must really be a GreenRobot EventBus. Any other EventListener
                // makes this cast throw ClassCastException when the configuration is first
                // requested, not when the module is built.
                return new FirebaseRemoteConfiguration(isInternalBuild, new GreenRobotNotifier((EventBus) eventBus));
            }
        }).providesSingletonInScope();
        // Has no target, so Toothpick builds it from its own injectable constructor and keeps one
        // per scope.
        bind(MixpanelAnalyticsFlag.class).singletonInScope();
        Binding analyticsTrackerBinding = bind(AnalyticsTracker.class);
        analyticsTrackerBinding.toProviderInstance(new Provider<AnalyticsTracker>() {
            @Override
            public final FirebaseTracker get() {
                return new FirebaseTracker(context);
            }
        }).providesSingletonInScope();
        bind(MixpanelAnalyticsProvider.class).singletonInScope();
        Binding crashTrackerBinding = bind(CrashTracker.class);
        crashTrackerBinding.to(CrashlyticsHelper.class).singletonInScope();
    }
}
