/*
 * Fills IdentityAuthLoginFeatureFlag's remote configuration field from the given scope.
 * RemoteConfiguration is an interface, so the scope needs a binding for it.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import analytics.RemoteConfiguration;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class IdentityAuthLoginFeatureFlag__MemberInjector implements MemberInjector<IdentityAuthLoginFeatureFlag> {
  @Override public void inject(IdentityAuthLoginFeatureFlag target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfiguration.class);
  }
}
