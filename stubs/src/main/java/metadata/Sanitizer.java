// Stands in for the Crashlytics client's value sanitizer: trims and cuts to the maximum length.
package metadata;

public final class Sanitizer {
    private Sanitizer() {
    }

    public static String sanitize(String value, int maxLength) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() > maxLength ? trimmed.substring(0, maxLength) : trimmed;
    }
}
