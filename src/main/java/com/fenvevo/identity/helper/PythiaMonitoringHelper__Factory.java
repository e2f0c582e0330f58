/*
 * Toothpick factory for PythiaMonitoringHelper that resolves its logger and tags helper from the
 * scope it is given and passes them to the constructor.
 */
package com.fenvevo.identity.helper;

import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaTagsHelper;

import toothpick.Scope;

import toothpick.Factory;

public final class PythiaMonitoringHelper__Factory implements Factory<PythiaMonitoringHelper> {
  @Override
  public PythiaMonitoringHelper createInstance(Scope scope) {
    // getTargetScope returns the passed scope unchanged, so both dependencies must be resolvable
    // from it or its parents; with no singleton annotation reported, each call yields a new
    // helper.
    Scope targetScope = getTargetScope(scope);
    PythiaMonitoringLogger pythiaMonitoringLogger = targetScope.getInstance(PythiaMonitoringLogger.class);
    PythiaTagsHelper pythiaTagsHelper = targetScope.getInstance(PythiaTagsHelper.class);
    return new PythiaMonitoringHelper(
       pythiaMonitoringLogger,
       pythiaTagsHelper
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
