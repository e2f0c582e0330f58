/*
 * Static helpers for building strings and summing ints; concat appends its parts in order to a
 * fresh builder.
 */
package strings;

/**
 * Small string helpers of the SDK.
 */
public final class StringHelpers {

    private StringHelpers() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static int sum(int... values) {
        int total = 0;
        for (int value : values) {
            // Plain int addition wraps on overflow, and no arguments give 0.
            total += value;
        }
        return total;
    }
}
