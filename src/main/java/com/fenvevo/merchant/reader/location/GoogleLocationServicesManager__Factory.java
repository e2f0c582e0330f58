/*
 * Builds GoogleLocationServicesManager for Toothpick. It takes three parts from the asking scope,
 * the Play services SettingsClient, the FusedLocationProviderClient and the platform
 * LocationManager, and passes them to the constructor. The member injector then runs on the new
 * object.
 */
package com.fenvevo.merchant.reader.location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class GoogleLocationServicesManager__Factory implements Factory<GoogleLocationServicesManager> {
  private MemberInjector<GoogleLocationServicesManager> memberInjector = new GoogleLocationServicesManager__MemberInjector();

  @Override public GoogleLocationServicesManager createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    // Each of the three lookups needs a binding in the scope, and the first one that fails stops
    // the build before the constructor runs.
    SettingsClient settingsClient = targetScope.getInstance(SettingsClient.class);
    FusedLocationProviderClient client = targetScope.getInstance(FusedLocationProviderClient.class);
    android.location.LocationManager locationManager = targetScope.getInstance(android.location.LocationManager.class);
    // The constructor takes its arguments in this order: settings client, fused client, then
    // location manager.
    GoogleLocationServicesManager googleLocationServicesManager = new GoogleLocationServicesManager(settingsClient, client, locationManager);
    // Members are set only after construction, so the constructor can't use them.
    memberInjector.inject(googleLocationServicesManager, targetScope);
    return googleLocationServicesManager;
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
