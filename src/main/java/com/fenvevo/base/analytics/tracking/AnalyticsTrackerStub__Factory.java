/*
 * Makes AnalyticsTrackerStub for Toothpick with its no-argument constructor and injects nothing
 * into it.
 */
package com.fenvevo.base.analytics.tracking;

import toothpick.Scope;

import toothpick.Factory;

public final class AnalyticsTrackerStub__Factory implements Factory<AnalyticsTrackerStub> {
  @Override
  public AnalyticsTrackerStub createInstance(Scope scope) {
    AnalyticsTrackerStub target = new AnalyticsTrackerStub();
    return target;
  }

  @Override
  public boolean hasScopeAnnotation() {
    // Both flags are false, so the stub is tied to no scope and Toothpick keeps no single shared
    // instance.
    return false;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }
}
