// Stands in for the Pythia monitoring client's logger of one level: hands each log to its client.
package com.fenvevo.pythia.kit;

import java.util.List;
import java.util.Map;

public class Logger {
    private final Pythia pythia;
    private final String level;

    Logger(Pythia pythia, String level) {
        this.pythia = pythia;
        this.level = level;
    }

    public void log(String message, Map<String, String> tags, List<? extends Metric> metrics) {
        pythia.send(level, message, tags, metrics);
    }
}
