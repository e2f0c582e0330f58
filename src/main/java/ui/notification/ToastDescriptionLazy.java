/*
 * Holds a notification toast view and, on each get call, looks up its description text child by
 * id; the result is null if absent, and the cast throws if it is not a TextView.
 */
package ui.notification;

import android.widget.TextView;

import com.fenvevo.identity.R;

import functions.ViewSupplier;
import kotlin.jvm.internal.Lambda;

public final class ToastDescriptionLazy extends Lambda implements ViewSupplier {
    public final com.fenvevo.designlib.circuitui.components.SumUpNotificationToast toast;

    public ToastDescriptionLazy(com.fenvevo.designlib.circuitui.components.SumUpNotificationToast toast) {
        super(0);
        this.toast = toast;
    }

    @Override
    public final Object get() {
        return (TextView) toast.findViewById(R.id.tv_notification_toast_description);
    }
}
