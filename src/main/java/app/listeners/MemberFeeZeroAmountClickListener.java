/*
 * Handles the zero-contribution choice in MemberFeeCustomAmount's admin-fee dialog, then continues
 * to Gift Aid and closes the dialog.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MemberFeeCustomAmount;

public class MemberFeeZeroAmountClickListener implements View.OnClickListener {

    public final MemberFeeCustomAmount amount;

    public MemberFeeZeroAmountClickListener(MemberFeeCustomAmount amount) {
        this.amount = amount;
    }

    @Override
    public void onClick(View view) {
        // Only the contribution is set to "0"; the amount already on the activity is kept.
        amount.optionalContribution = "0";
        amount.proceedToGiftAid();
        amount.adminFeeDialog.dismiss();
    }
}
