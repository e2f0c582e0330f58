/*
 * Toothpick factory for PermissionUtils that builds a fresh instance on every request in the
 * asking scope, since it declares neither a scope nor a singleton annotation.
 */
package com.fenvevo.merchant.reader.util;

import toothpick.Factory;
import toothpick.Scope;

public final class PermissionUtils__Factory implements Factory<PermissionUtils> {
    @Override public PermissionUtils createInstance(Scope scope) {
        return new PermissionUtils();
    }

    @Override public Scope getTargetScope(Scope scope) {
        return scope;
    }

    @Override public boolean hasScopeAnnotation() {
        return false;
    }

    @Override public boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }
}
