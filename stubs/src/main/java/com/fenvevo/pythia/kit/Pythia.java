// Stands in for the Pythia monitoring service's client: keeps each log that a started client is sent, with its default tags added, in `sent`.
package com.fenvevo.pythia.kit;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pythia {
    public static final List<Sent> sent = Collections.synchronizedList(new ArrayList<>());
    public final Logger debug = new Logger(this, "debug");
    public final Logger info = new Logger(this, "info");
    public final Logger notice = new Logger(this, "notice");
    public final Logger warning = new Logger(this, "warning");
    public final Logger error = new Logger(this, "error");
    public final Logger critical = new Logger(this, "critical");
    public final Logger alert = new Logger(this, "alert");
    public final Logger emergency = new Logger(this, "emergency");
    public final Environment environment;
    private DefaultTagsProvider defaultTagsProvider;
    private boolean started;

    public Pythia(Context context, Environment environment, String apiKey, DeviceIdDao deviceIdDao) {
        this.environment = environment;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public DefaultTagsProvider getDefaultTagsProvider() {
        return defaultTagsProvider;
    }

    public void setDefaultTagsProvider(DefaultTagsProvider defaultTagsProvider) {
        this.defaultTagsProvider = defaultTagsProvider;
    }

    public boolean start() {
        started = true;
        return true;
    }

    void send(String level, String message, Map<String, String> tags, List<? extends Metric> metrics) {
        if (!started) {
            return;
        }
        Map<String, String> allTags = new HashMap<>(defaultTagsProvider == null ? Collections.emptyMap() : defaultTagsProvider.getDefaultTags());
        allTags.putAll(tags == null ? Collections.emptyMap() : tags);
        sent.add(new Sent(environment, level, message, allTags, metrics));
    }

    public enum Environment {
        STAGING, DEVELOPMENT, PRODUCTION
    }

    public interface DefaultTagsProvider {
        Map<String, String> getDefaultTags();
    }

    /** One log as the service received it. */
    public static final class Sent {
        public final Environment environment;
        public final String level;
        public final String message;
        public final Map<String, String> tags;
        public final List<? extends Metric> metrics;

        Sent(Environment environment, String level, String message, Map<String, String> tags, List<? extends Metric> metrics) {
            this.environment = environment;
            this.level = level;
            this.message = message;
            this.tags = tags;
            this.metrics = metrics;
        }
    }
}
