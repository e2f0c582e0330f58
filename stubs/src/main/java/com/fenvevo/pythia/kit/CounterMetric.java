// Stands in for the Pythia monitoring client's counter metric.
package com.fenvevo.pythia.kit;

import java.util.Map;

public class CounterMetric implements Metric {
    private final String name;
    private final Map<String, String> labels;

    public CounterMetric(String name, Map<String, String> labels) {
        this.name = name;
        this.labels = labels;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getLabels() {
        return labels;
    }

    @Override
    public String toString() {
        return name + labels;
    }
}
