package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.widget.Toast;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

public final class Utils {

    private Utils() {
    }

    /** The number that the text spells, or 0 when it spells none. */
    public static int asInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A string of the SDK's resources. */
    public static String getString(int resId) {
        return ReaderModuleCoreState.Instance().getContext().getString(resId);
    }

    /** Shows the message for a while over the activity. */
    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the user to confirm that the number, written the national way, is one of the business's
     * country; the listener hears the confirmation.
     */
    public static void showPhoneNumberConfirmationDialog(Activity activity, String phoneNumber, String countryCode,
                                                         String localisedBusinessCountryName, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sumup_receipt_confirm_number_title)
                .setMessage(activity.getString(R.string.sumup_receipt_confirm_number_text, phoneNumber, localisedBusinessCountryName, countryCode))
                .setPositiveButton(R.string.sumup_receipt_confirm_number_send, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A text watcher that hears only the text after each change. */
    public abstract static class AfterTextChangedOnlyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    }
}
