package com.fenvevo.base.analytics.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Names the monitoring scope that MonitoringInjectionManager opens.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseAnalyticsScope {
}
