// Stands in for the card-payment SDK's Toothpick factory of its identity model.
package com.fenvevo.merchant.reader.identitylib.models;

import toothpick.Factory;
import toothpick.Scope;

public final class IdentityModel__Factory implements Factory<IdentityModel> {
    @Override public IdentityModel createInstance(Scope scope) {
        return new IdentityModel();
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
