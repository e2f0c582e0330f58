/*
 * A shared timestamp format with milliseconds and a numeric zone offset; Locale.US keeps its
 * output fixed whatever the device locale.
 */
package dates;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormats {
    public static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    private DateFormats() {
    }
}
