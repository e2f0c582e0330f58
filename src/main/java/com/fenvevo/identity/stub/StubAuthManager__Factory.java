/*
 * Makes StubAuthManager for Toothpick with its no-argument constructor and fills no fields.
 */
package com.fenvevo.identity.stub;

import toothpick.Scope;

import toothpick.Factory;

public final class StubAuthManager__Factory implements Factory<StubAuthManager> {
  @Override
  public StubAuthManager createInstance(Scope scope) {
    return new StubAuthManager(
    );
  }

  @Override
  public boolean hasScopeAnnotation() {
    // Both flags are false, so the manager is tied to no scope and is not a singleton.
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
