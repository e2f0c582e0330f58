// Stands in for the Crashlytics client's custom keys: its sanitizer trims a value and cuts it to the maximum length.
package com.google.firebase.crashlytics.internal.metadata;

public final class KeysMap {
    private KeysMap() {
    }

    public static String sanitizeString(String value, int maxLength) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() > maxLength ? trimmed.substring(0, maxLength) : trimmed;
    }
}
