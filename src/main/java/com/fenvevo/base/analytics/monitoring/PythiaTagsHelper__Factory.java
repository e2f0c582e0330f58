/*
 * Makes PythiaTagsHelper for Toothpick with its no-argument constructor and injects nothing into
 * it.
 */
package com.fenvevo.base.analytics.monitoring;

import toothpick.Scope;

import toothpick.Factory;

public final class PythiaTagsHelper__Factory implements Factory<PythiaTagsHelper> {
  @Override
  public PythiaTagsHelper createInstance(Scope scope) {
    PythiaTagsHelper target = new PythiaTagsHelper();
    return target;
  }

  @Override
  public boolean hasScopeAnnotation() {
    // False, with the singleton flag also false, means the helper is tied to no scope and is not
    // kept as a singleton.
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
