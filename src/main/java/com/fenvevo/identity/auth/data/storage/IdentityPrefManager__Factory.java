/*
 * Toothpick factory that builds an IdentityPrefManager from the Context bound in the requesting
 * scope, reporting no scope or singleton annotation so the instance is not tied to a scope.
 */
package com.fenvevo.identity.auth.data.storage;

import android.content.Context;

import toothpick.Scope;

import toothpick.Factory;

public final class IdentityPrefManager__Factory implements Factory<IdentityPrefManager> {
    @Override
    public IdentityPrefManager createInstance(Scope scope) {
        return new IdentityPrefManager(getTargetScope(scope).getInstance(Context.class));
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
