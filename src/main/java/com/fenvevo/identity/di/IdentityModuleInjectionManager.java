/*
 * Owns the identity component's Toothpick scope. Construction registers the instance as a static
 * singleton, opens IdentityScope with ToothpickIdentityModule installed, and injects the object
 * from that scope. Other code then resolves dependencies through get or inject, and reads the
 * token-invalidation handler passed in at construction.
 */
package com.fenvevo.identity.di;

import toothpick.config.Module;

import android.content.Context;

import com.fenvevo.identity.token.InvalidTokenHandler;

import toothpick.Scope;

import logging.SdkLog;

import toothpick.Toothpick;

public class IdentityModuleInjectionManager {
    private static IdentityModuleInjectionManager sInstance;
    private final Context mContext;
    private final InvalidTokenHandler mInvalidTokenHandler;
    private final Scope mScope;

    public IdentityModuleInjectionManager(Context context, InvalidTokenHandler invalidTokenHandler) {
        SdkLog.debug("IdentityModuleInjectionManager() called with: context = [" + context + "], invalidTokenHandler = [" + invalidTokenHandler + "]");
        // Set first so that getInstance() at the end of the constructor returns this object; each
        // new construction replaces the previous one.
        sInstance = this;
        // Must be assigned before createGraph, because getGraphModules passes mContext into the
        // module.
        this.mContext = context.getApplicationContext();
        this.mScope = createGraph();
        this.mInvalidTokenHandler = invalidTokenHandler;
        getInstance().inject(this);
    }

    public static IdentityModuleInjectionManager getInstance() {
        SdkLog.debug("getInstance() called");
        return sInstance;
    }

    public Scope createGraph() {
        SdkLog.debug("createGraph() called");
        Scope openScope = Toothpick.openScope(IdentityScope.class);
        openScope.installModules(getGraphModules());
        return openScope;
    }

    public <T> T get(Class<T> cls) {
        return this.mScope.getInstance(cls);
    }

    public Module[] getGraphModules() {
        return new Module[]{new ToothpickIdentityModule(this.mContext)};
    }

    public InvalidTokenHandler getInvalidTokenHandler() {
        return this.mInvalidTokenHandler;
    }

    public void inject(Object obj) {
        Toothpick.inject(obj, this.mScope);
    }
}
