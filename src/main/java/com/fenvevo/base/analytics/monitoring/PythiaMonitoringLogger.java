/*
 * Contract for sending monitoring events and metrics. ReaderModuleCoreState calls init with
 * "production" and a UUID derived from the device id, right after creating
 * MonitoringInjectionManager.
 */
package com.fenvevo.base.analytics.monitoring;

import com.fenvevo.pythia.kit.Metric;
import com.fenvevo.pythia.kit.Pythia;

import java.util.Map;
import java.util.UUID;

/**
 * Sends the SDK's monitoring events and metrics.
 */
public interface PythiaMonitoringLogger {

    /**
     * Builds a metric that records a named step's success or failure.
     */
    Metric createBooleanMetric(String name, boolean success);

    Metric createMetricWithTags(String name, Map<String, String> map);

    String getFormattedEnvironmentName();

    void init(String environmentName, UUID uuid);

    boolean isSendingLogsEnabled();

    void logEvent(PythiaLogEvent pythiaLogEvent);

    void logReaderEvent(PythiaLogEvent pythiaLogEvent);

    void setEnvironment(Pythia.Environment environment);

    void setMerchantCode(String merchantCode);

    void start();
}
