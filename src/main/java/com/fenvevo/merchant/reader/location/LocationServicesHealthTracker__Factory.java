/*
 * Builds a LocationServicesHealthTracker by taking the AnalyticsTracker from the given scope and
 * passing it to the constructor.
 */
package com.fenvevo.merchant.reader.location;

import analytics.AnalyticsTracker;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Does no member injection because the tracker has no injected fields.
 */
public final class LocationServicesHealthTracker__Factory implements Factory<LocationServicesHealthTracker> {
  @Override public LocationServicesHealthTracker createInstance(Scope scope) {
    // Resolves from the caller's scope, since getTargetScope returns it unchanged.
    AnalyticsTracker analyticsTracker = (AnalyticsTracker) getTargetScope(scope).getInstance(AnalyticsTracker.class);
    LocationServicesHealthTracker locationServicesHealthTracker = new LocationServicesHealthTracker(analyticsTracker);
    return locationServicesHealthTracker;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  /**
   * Both annotation flags are false, so the tracker is built in whatever scope asks for it.
   */
  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
