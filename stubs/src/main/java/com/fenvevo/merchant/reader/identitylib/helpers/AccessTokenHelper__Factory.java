// Stands in for the card-payment SDK's Toothpick factory of its access token check.
package com.fenvevo.merchant.reader.identitylib.helpers;

import toothpick.Factory;
import toothpick.Scope;

public final class AccessTokenHelper__Factory implements Factory<AccessTokenHelper> {
    @Override public AccessTokenHelper createInstance(Scope scope) {
        return new AccessTokenHelper();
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
