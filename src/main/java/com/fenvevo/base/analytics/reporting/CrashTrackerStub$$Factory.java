package com.fenvevo.base.analytics.reporting;

import toothpick.Scope;

import injection.InstanceFactory;

/**
 * Each call creates a new instance. It is not a singleton and is bound in whatever scope asks for
 * it.
 */
public final class CrashTrackerStub$$Factory implements InstanceFactory<CrashTrackerStub> {
  @Override
  public CrashTrackerStub createInstance(Scope scope) {
    CrashTrackerStub target = new CrashTrackerStub();
    return target;
  }

  @Override
  public boolean hasScopeAnnotation() {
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
