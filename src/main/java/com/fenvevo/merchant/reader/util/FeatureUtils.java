package com.fenvevo.merchant.reader.util;

/**
 * The SDK's local feature switches: a feature is on when the system property "feature.NAME" is
 * "true".
 */
public final class FeatureUtils {

    private FeatureUtils() {
    }

    public static boolean isFeatureEnabled(String name) {
        return Boolean.getBoolean("feature." + name);
    }
}
