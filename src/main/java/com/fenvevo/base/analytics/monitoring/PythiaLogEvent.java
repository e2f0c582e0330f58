/*
 * Bundles one monitoring event's level, message, tags and metrics for PythiaMonitoringLogger's
 * logEvent or logReaderEvent. Every field is set in the constructor and only read after that.
 */
package com.fenvevo.base.analytics.monitoring;

import com.fenvevo.pythia.kit.Metric;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One monitoring event: its level, message, tags and the metrics sent with it.
 */
public class PythiaLogEvent {

    private final LogType logType;
    private final String message;
    private final Map<String, String> tags;
    private final List<Metric> metrics;

    public PythiaLogEvent(LogType logType, String message, Map<String, String> tags, Metric... metrics) {
        this.logType = logType;
        this.message = message;
        this.tags = tags;
        // Arrays.asList wraps the varargs array in a fixed-size list, so no metrics gives an empty
        // list, and an explicit null array throws here.
        this.metrics = Arrays.asList(metrics);
    }

    public LogType getLogType() {
        return logType;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public List<Metric> getMetrics() {
        return metrics;
    }

    @Override
    public String toString() {
        return logType + " " + message + " " + tags + " " + metrics;
    }
}
