/*
 * Assigns the Google location manager's remote configuration and health tracker from the scope.
 * Its factory runs this right after construction, so from then on these fields hold the scope's
 * values.
 */
package com.fenvevo.merchant.reader.location;

import analytics.RemoteConfiguration;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class GoogleLocationServicesManager__MemberInjector implements MemberInjector<GoogleLocationServicesManager> {
  @Override public void inject(GoogleLocationServicesManager target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfiguration.class);
    target.mLocationServicesHealthTracker = scope.getInstance(LocationServicesHealthTracker.class);
  }
}
