/*
 * Handles the zero-contribution choice in CustomAmount's admin-fee dialog: it records "0" as the
 * optional contribution, continues, and closes the dialog.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.CustomAmount;

public class CustomAmountZeroClickListener implements View.OnClickListener {

    public final CustomAmount amount;

    public CustomAmountZeroClickListener(CustomAmount amount) {
        this.amount = amount;
    }

    @Override
    public void onClick(View view) {
        // Unlike CustomAmountClickListener, amount is left untouched; only the contribution is
        // forced to the string "0".
        amount.optionalContribution = "0";
        amount.startNextActivity();
        amount.adminFeeDialog.dismiss();
    }
}
