/*
 * Handles the zero-contribution choice in StudentFeeCustomAmount's admin-fee dialog, then opens
 * student details and closes the dialog.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.StudentFeeCustomAmount;

public class StudentFeeZeroAmountClickListener implements View.OnClickListener {

    public final StudentFeeCustomAmount amount;

    public StudentFeeZeroAmountClickListener(StudentFeeCustomAmount amount) {
        this.amount = amount;
    }

    @Override
    public void onClick(View view) {
        // Only the contribution is set, to "0"; the amount already on the activity is kept.
        amount.optionalContribution = "0";
        amount.openStudentDetails();
        amount.adminFeeDialog.dismiss();
    }
}
