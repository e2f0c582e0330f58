/*
 * Handles a tap on one admin-fee choice in MemberFeeCustomAmount's dialog. It copies this button's
 * value and label onto the activity, proceeds to Gift Aid, then closes the dialog.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MemberFeeCustomAmount;

public class MemberFeeAmountClickListener implements View.OnClickListener {

    public final MemberFeeCustomAmount amount;
    public final String value, label;

    public MemberFeeAmountClickListener(MemberFeeCustomAmount amount, String value, String label) {
        this.amount = amount;
        this.value = value;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        // Both fields are written before proceedToGiftAid is called, so that call sees this
        // choice.
        amount.amount = value;
        amount.optionalContribution = label;
        amount.proceedToGiftAid();
        amount.adminFeeDialog.dismiss();
    }
}
