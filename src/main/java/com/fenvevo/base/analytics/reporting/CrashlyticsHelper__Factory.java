/*
 * Makes CrashlyticsHelper for Toothpick with its no-argument constructor and injects nothing into
 * it.
 */
package com.fenvevo.base.analytics.reporting;

import toothpick.Scope;

import toothpick.Factory;

public final class CrashlyticsHelper__Factory implements Factory<CrashlyticsHelper> {
  @Override
  public CrashlyticsHelper createInstance(Scope scope) {
    CrashlyticsHelper target = new CrashlyticsHelper();
    return target;
  }

  @Override
  public boolean hasScopeAnnotation() {
    // Both flags are false, so the helper is tied to no scope and is not kept as a singleton.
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
