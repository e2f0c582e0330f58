/*
 * Builds a JsonRpcCallResultLogger around the PythiaMonitoringLogger found in the requesting
 * scope, with no member injection afterwards.
 */
package com.fenvevo.merchant.reader.monitoring;

import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;

import toothpick.Factory;
import toothpick.Scope;

public final class JsonRpcCallResultLogger__Factory implements Factory<JsonRpcCallResultLogger> {
  @Override public JsonRpcCallResultLogger createInstance(Scope scope) {
    PythiaMonitoringLogger logger = getTargetScope(scope).getInstance(PythiaMonitoringLogger.class);
    return new JsonRpcCallResultLogger(logger);
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  /**
   * There is no scope or singleton annotation, so getTargetScope hands back the caller's scope and
   * the logger is built there.
   */
  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
