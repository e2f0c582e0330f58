// Stands in for the card-payment SDK's Toothpick factory of its affiliate helper.
package com.fenvevo.merchant.reader.api;

import toothpick.Factory;
import toothpick.Scope;

public final class ReaderAffiliateHelper__Factory implements Factory<ReaderAffiliateHelper> {
    @Override public ReaderAffiliateHelper createInstance(Scope scope) {
        return new ReaderAffiliateHelper();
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
