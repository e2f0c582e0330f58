/*
 * Toothpick module that supplies the scope's monitoring logger and tags helper;
 * MonitoringInjectionManager installs it with the application context and configuration.
 */
package com.fenvevo.base.analytics.di;

import android.content.Context;

import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.monitoring.PythiaLoggerHelper;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaTagsHelper;
import com.fenvevo.pythia.kit.PreferencesDeviceIdDao;

import java.util.UUID;

import javax.inject.Provider;

import toothpick.config.Binding;
import toothpick.config.Module;

public final class ToothpickMonitoringModule extends Module {

    public ToothpickMonitoringModule(final Context context, final AppConfiguration appConfiguration) {
        super();
        // The monitoring logger is created by a provider instance.
        Binding loggerBinding = bind(PythiaMonitoringLogger.class);
        loggerBinding.toProviderInstance(new Provider<PythiaMonitoringLogger>() {
            @Override
            public final PythiaLoggerHelper get() {
                // Runs once per scope, on the first request. Log sending is switched on, and the
                // device-id store gets a newly generated random UUID string.
                return new PythiaLoggerHelper(context, ToothpickMonitoringModule.PYTHIA_API_KEY, new PreferencesDeviceIdDao(context, UUID.randomUUID().toString()), Boolean.TRUE, appConfiguration);
            }
        }).providesSingletonInScope();
        // Bound to itself, so Toothpick constructs it and keeps one instance per scope.
        bind(PythiaTagsHelper.class).singletonInScope();
    }
    public static final String PYTHIA_API_KEY = "YOUR_PYTHIA_API_KEY";
}
