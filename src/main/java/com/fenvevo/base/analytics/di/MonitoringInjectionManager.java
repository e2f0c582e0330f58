/*
 * Builds a Toothpick scope for monitoring and publishes itself as the static instance. The
 * constructor stores itself, keeps the application context, opens BaseAnalyticsScope with
 * ToothpickMonitoringModule installed and then injects its own fields. Afterwards, inject and get
 * resolve targets and types against that same scope.
 */
package com.fenvevo.base.analytics.di;

import android.content.Context;

import com.fenvevo.base.analytics.model.AppConfiguration;

import logging.SdkLog;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

public class MonitoringInjectionManager {

    private static MonitoringInjectionManager sInstance;

    private final Context mContext;
    private final Scope mScope;
    private AppConfiguration mAppConfiguration;

    public MonitoringInjectionManager(Context context, AppConfiguration appConfiguration) {
        SdkLog.debug("MonitoringInjectionManager() called with: context = [" + context + "]");
        // Set before the scope exists, so the getInstance call at the end of the constructor
        // already returns this object. Each new construction replaces the stored instance.
        sInstance = this;

        mContext = context.getApplicationContext();
        mAppConfiguration = appConfiguration;
        mScope = createGraph();
        getInstance().inject(this);
    }

    public static MonitoringInjectionManager getInstance() {
        SdkLog.debug("getInstance() called");
        return sInstance;
    }

    public Scope createGraph() {
        SdkLog.debug("createGraph() called");
        Scope scope = Toothpick.openScope(BaseAnalyticsScope.class);
        scope.installModules(getGraphModules());
        return scope;
    }

    public Module[] getGraphModules() {
        return new Module[]{
            new ToothpickMonitoringModule(mContext, mAppConfiguration)
        };
    }

    public void inject(Object target) {
        Toothpick.inject(target, mScope);
    }

    public <T> T get(Class<T> clazz) {
        return mScope.getInstance(clazz);
    }
}
