/*
 * Handles a tap on one admin-fee choice in the CustomAmount dialog. It stores the chosen amount
 * and contribution label on the activity, moves to the next screen, then closes the dialog.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.CustomAmount;

public class CustomAmountClickListener implements View.OnClickListener {

    public final CustomAmount amount;
    public final String value, label;

    public CustomAmountClickListener(CustomAmount amount, String value, String label) {
        this.amount = amount;
        this.value = value;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        // Both fields are set before startNextActivity is called, so that call sees this button's
        // value and label rather than earlier ones.
        amount.amount = value;
        amount.optionalContribution = label;
        amount.startNextActivity();
        // The dialog is dismissed only after the next activity has been started.
        amount.adminFeeDialog.dismiss();
    }
}
