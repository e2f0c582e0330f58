/*
 * Toothpick factory that constructs StubTokenProvider with no dependencies and returns the scope
 * it receives as the target scope, reporting no scope or singleton annotation.
 */
package com.fenvevo.identity.stub;

import toothpick.Scope;

import toothpick.Factory;

public final class StubTokenProvider__Factory implements Factory<StubTokenProvider> {
  @Override
  public StubTokenProvider createInstance(Scope scope) {
    return new StubTokenProvider(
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
