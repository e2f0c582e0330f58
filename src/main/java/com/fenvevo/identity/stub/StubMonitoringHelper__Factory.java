/*
 * Toothpick factory that creates StubMonitoringHelper through its no-argument constructor; it
 * reports no scope or singleton annotation, so any scoping comes from how the binding is
 * configured.
 */
package com.fenvevo.identity.stub;

import toothpick.Scope;

import toothpick.Factory;

public final class StubMonitoringHelper__Factory implements Factory<StubMonitoringHelper> {
  @Override
  public StubMonitoringHelper createInstance(Scope scope) {
    return new StubMonitoringHelper(
    );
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
