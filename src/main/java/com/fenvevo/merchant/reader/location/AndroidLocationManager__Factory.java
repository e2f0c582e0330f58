/*
 * Builds AndroidLocationManager for Toothpick from the platform LocationManager that the scope
 * provides. It then runs the member injector on the new object.
 */
package com.fenvevo.merchant.reader.location;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class AndroidLocationManager__Factory implements Factory<AndroidLocationManager> {
  private MemberInjector<AndroidLocationManager> memberInjector = new AndroidLocationManager__MemberInjector();

  @Override public AndroidLocationManager createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    // The platform service is not looked up here. The scope must have a binding for
    // android.location.LocationManager, or the lookup fails.
    android.location.LocationManager locationManager = targetScope.getInstance(android.location.LocationManager.class);
    AndroidLocationManager androidLocationManager = new AndroidLocationManager(locationManager);
    // Members are filled after the constructor returns, so the constructor can't rely on them.
    memberInjector.inject(androidLocationManager, targetScope);
    return androidLocationManager;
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
