/*
 * Fills the HTTP client's analytics, crash and call-result logging fields from a Toothpick scope;
 * the client's factory calls this right after construction.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.merchant.reader.monitoring.JsonRpcCallResultLogger;

import analytics.AnalyticsTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class JsonRpcHttpClient__MemberInjector implements MemberInjector<JsonRpcHttpClient> {
  @Override public void inject(JsonRpcHttpClient target, Scope scope) {
    // Each call overwrites all three fields with what the scope returns.
    target.mAnalyticsTracker = scope.getInstance(AnalyticsTracker.class);
    target.mCrashTracker = scope.getInstance(CrashTracker.class);
    target.mJsonRpcCallResultLogger = scope.getInstance(JsonRpcCallResultLogger.class);
  }
}
