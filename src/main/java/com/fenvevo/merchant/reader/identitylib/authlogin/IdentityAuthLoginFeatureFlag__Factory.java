/*
 * Builds IdentityAuthLoginFeatureFlag for Toothpick in two steps. The no-argument constructor runs
 * first. The paired member injector then fills its fields from the scope that asked.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class IdentityAuthLoginFeatureFlag__Factory implements Factory<IdentityAuthLoginFeatureFlag> {

    private MemberInjector<IdentityAuthLoginFeatureFlag> memberInjector = new IdentityAuthLoginFeatureFlag__MemberInjector();

    @Override public IdentityAuthLoginFeatureFlag createInstance(Scope scope) {
        // The scope that asked is used as it is, so the flag's remote configuration comes from
        // that scope's bindings.
        Scope targetScope = getTargetScope(scope);
        IdentityAuthLoginFeatureFlag identityAuthLoginFeatureFlag = new IdentityAuthLoginFeatureFlag();
        // Members are set only after construction, so the constructor can't use
        // mRemoteConfiguration yet.
        memberInjector.inject(identityAuthLoginFeatureFlag, targetScope);
        return identityAuthLoginFeatureFlag;
    }

    @Override public Scope getTargetScope(Scope scope) {
        return scope;
    }

    @Override public boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }

    @Override public boolean hasScopeAnnotation() {
        return false;
    }
}
