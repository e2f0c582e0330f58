/*
 * Sets the location manager's remote configuration from the scope; its factory runs this after
 * construction, overwriting any earlier value.
 */
package com.fenvevo.merchant.reader.location;

import analytics.RemoteConfiguration;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class AndroidLocationManager__MemberInjector implements MemberInjector<AndroidLocationManager> {
  @Override public void inject(AndroidLocationManager target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfiguration.class);
  }
}
