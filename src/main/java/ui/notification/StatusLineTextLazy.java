/*
 * Holds a status line view and, on each get call, looks up its status_line_text child; the result
 * is null if absent, and the cast throws if it is not a TextView.
 */
package ui.notification;

import android.widget.TextView;

import com.fenvevo.identity.R;

import functions.ViewSupplier;
import kotlin.jvm.internal.Lambda;

public final class StatusLineTextLazy extends Lambda implements ViewSupplier {
    public final com.fenvevo.designlib.circuitui.components.SumUpStatusLine line;

    @Override
    public final Object get() {
        return (TextView) line.findViewById(R.id.status_line_text);
    }

    public StatusLineTextLazy(com.fenvevo.designlib.circuitui.components.SumUpStatusLine statusLine) {
        super(0);
        line = statusLine;
    }
}
