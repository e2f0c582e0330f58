// Stands in for the Pythia monitoring client's metric: a name and its labels.
package com.fenvevo.pythia.kit;

import java.util.Map;

public interface Metric {
    String getName();

    Map<String, String> getLabels();
}
