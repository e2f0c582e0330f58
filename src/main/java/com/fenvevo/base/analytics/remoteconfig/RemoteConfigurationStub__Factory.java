/*
 * Makes RemoteConfigurationStub for Toothpick with its no-argument constructor and fills no
 * members.
 */
package com.fenvevo.base.analytics.remoteconfig;

import toothpick.Scope;

import toothpick.Factory;

public final class RemoteConfigurationStub__Factory implements Factory<RemoteConfigurationStub> {
  @Override
  public RemoteConfigurationStub createInstance(Scope scope) {
    RemoteConfigurationStub target = new RemoteConfigurationStub();
    return target;
  }

  /**
   * False here and in the singleton flag below, so Toothpick ties the stub to no scope and keeps
   * no single shared instance.
   */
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
