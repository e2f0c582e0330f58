/*
 * Runnable that starts PaymentActivity's checkout through startSumUpCheckout and then dismisses
 * the dialog it was given.
 */
package app.listeners;

import android.app.Dialog;

import com.melsaro.easydonate.PaymentActivity;

public class PaymentActivityDelayedTask implements Runnable {

    public final PaymentActivity activity;
    public final Dialog dialog;

    public PaymentActivityDelayedTask(PaymentActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Checkout is started before the dialog is dismissed, so the dialog stays up until that
        // call returns.
        activity.startSumUpCheckout();
        dialog.dismiss();
    }
}
