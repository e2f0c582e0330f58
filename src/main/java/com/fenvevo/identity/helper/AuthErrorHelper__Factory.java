/*
 * Toothpick factory that builds AuthErrorHelper with no dependencies; it reports no scope or
 * singleton annotation, so every createInstance call returns a new instance for the given scope.
 */
package com.fenvevo.identity.helper;

import toothpick.Scope;

import toothpick.Factory;

public final class AuthErrorHelper__Factory implements Factory<AuthErrorHelper> {
  @Override
  public AuthErrorHelper createInstance(Scope scope) {
    return new AuthErrorHelper(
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
