/*
 * Pairs an event name with a map of string attributes; both references are final and set once in
 * the constructor.
 */
package analytics;

import java.util.Map;

/**
 * One analytics record: a name and its attributes.
 */
public class AnalyticsEvent {
    public final String name;
    public final Map<String, String> attributes;

    public AnalyticsEvent(String name, Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // Prints the name, one space, then the map's own toString.
        return name + " " + attributes;
    }
}
