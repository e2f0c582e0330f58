/*
 * No-op PythiaMonitoringLogger. Setup, start and logging calls do nothing, and sending is reported
 * as disabled. Both metric factories return an empty StubMetric whatever their arguments, so
 * callers get a usable object without a configured client.
 */
package com.fenvevo.base.analytics.monitoring;

import com.fenvevo.pythia.kit.Metric;
import com.fenvevo.pythia.kit.Pythia;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PythiaMonitoringLoggerStub implements PythiaMonitoringLogger {

    public static final class StubMetric implements Metric {
        public String getName() {
            return "";
        }

        public Map<String, String> getLabels() {
            // Returns a new mutable empty map on each call, so labels a caller adds do not show up
            // in other metrics.
            return new LinkedHashMap<>();
        }
    }

    public Metric createBooleanMetric(String name, boolean success) {
        return new StubMetric();
    }

    public Metric createMetricWithTags(String name, Map<String, String> map) {
        return new StubMetric();
    }

    public String getFormattedEnvironmentName() {
        return "";
    }

    public void init(String environmentName, UUID uuid) {
    }

    public boolean isSendingLogsEnabled() {
        return false;
    }

    public void logEvent(PythiaLogEvent pythiaLogEvent) {
    }

    public void logReaderEvent(PythiaLogEvent pythiaLogEvent) {
    }

    public void setEnvironment(Pythia.Environment environment) {
    }

    public void setMerchantCode(String merchantCode) {
    }

    public void start() {
    }
}
