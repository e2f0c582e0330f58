/*
 * Handles a tap on one admin-fee choice in StudentFeeCustomAmount's dialog. It copies this
 * button's value and label to the activity, opens student details, then closes the dialog.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.StudentFeeCustomAmount;

public class StudentFeeAmountClickListener implements View.OnClickListener {

    public final StudentFeeCustomAmount amount;
    public final String value, label;

    public StudentFeeAmountClickListener(StudentFeeCustomAmount amount, String value, String label) {
        this.amount = amount;
        this.value = value;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        // Both fields are written before openStudentDetails is called, so that call sees this
        // choice instead of earlier values.
        amount.amount = value;
        amount.optionalContribution = label;
        amount.openStudentDetails();
        amount.adminFeeDialog.dismiss();
    }
}
