/*
 * Click handler that closes a dialog and then calls PaymentActivity's returnHome.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.melsaro.easydonate.PaymentActivity;

public class PaymentActivityDismissListener implements View.OnClickListener {

    public final PaymentActivity activity;
    public final Dialog dialog;

    public PaymentActivityDismissListener(PaymentActivity activity,Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it is already closing when returnHome runs.
        dialog.dismiss();
        activity.returnHome();
    }
}
