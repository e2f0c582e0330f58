/*
 * Holds a notification toast view and, on each get call, looks up its dismiss icon child by id;
 * the result is null if absent, and the cast throws if the view is not an AppCompatImageView.
 */
package ui.notification;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvevo.identity.R;

import functions.ViewSupplier;
import kotlin.jvm.internal.Lambda;

public final class ToastDismissIconLazy extends Lambda implements ViewSupplier {
    public final com.fenvevo.designlib.circuitui.components.SumUpNotificationToast toast;

    public ToastDismissIconLazy(com.fenvevo.designlib.circuitui.components.SumUpNotificationToast toast) {
        super(0);
        this.toast = toast;
    }

    @Override
    public final Object get() {
        return (AppCompatImageView) toast.findViewById(R.id.iv_notification_toast_dismiss_icon);
    }
}
