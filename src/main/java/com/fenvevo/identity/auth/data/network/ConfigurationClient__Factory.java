/*
 * Toothpick factory whose createInstance makes a new ConfigurationClient per call. Both annotation
 * checks return false, so nothing is cached.
 */
package com.fenvevo.identity.auth.data.network;

import com.fenvevo.identity.helper.AuthErrorHelper;
import com.fenvevo.identity.helper.MonitoringHelper;

import toothpick.Scope;

import toothpick.Factory;

/**
 * Builds a ConfigurationClient with both helpers resolved from the scope it is given.
 */
public final class ConfigurationClient__Factory implements Factory<ConfigurationClient> {
    @Override
    public ConfigurationClient createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // Order must match the client's constructor: monitoring helper first, error helper second.
        // The scope's bindings choose the implementations, such as StubMonitoringHelper.
        return new ConfigurationClient(targetScope.getInstance(MonitoringHelper.class), targetScope.getInstance(AuthErrorHelper.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }

    @Override
    public boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }

    @Override
    public boolean hasScopeAnnotation() {
        return false;
    }
}
