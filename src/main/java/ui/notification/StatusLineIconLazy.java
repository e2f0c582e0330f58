/*
 * Holds a status line view and, on each get call, looks up its status_line_icon child; the result
 * is null if absent, and the cast throws if it is not an ImageView.
 */
package ui.notification;

import android.widget.ImageView;

import com.fenvevo.identity.R;

import functions.ViewSupplier;
import kotlin.jvm.internal.Lambda;

public final class StatusLineIconLazy extends Lambda implements ViewSupplier {
    public final com.fenvevo.designlib.circuitui.components.SumUpStatusLine line;

    @Override
    public final Object get() {
        return (ImageView) line.findViewById(R.id.status_line_icon);
    }

    public StatusLineIconLazy(com.fenvevo.designlib.circuitui.components.SumUpStatusLine statusLine) {
        super(0);
        line = statusLine;
    }
}
