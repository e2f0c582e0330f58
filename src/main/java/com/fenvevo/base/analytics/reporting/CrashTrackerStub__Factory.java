/*
 * Makes CrashTrackerStub for Toothpick with its no-argument constructor and injects nothing into
 * it.
 */
package com.fenvevo.base.analytics.reporting;

import toothpick.Scope;

import toothpick.Factory;

public final class CrashTrackerStub__Factory implements Factory<CrashTrackerStub> {
  @Override
  public CrashTrackerStub createInstance(Scope scope) {
    CrashTrackerStub target = new CrashTrackerStub();
    return target;
  }

  @Override
  public boolean hasScopeAnnotation() {
    // Both flags are false, so the stub is tied to no scope and is not kept as a singleton.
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
