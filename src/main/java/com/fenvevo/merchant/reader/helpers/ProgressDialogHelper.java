package com.fenvevo.merchant.reader.helpers;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The dialog shown while a request is on its way.
 */
public final class ProgressDialogHelper {

    private ProgressDialogHelper() {
    }

    /** A spinner that the user can't dismiss; whoever shows it dismisses it. */
    public static Dialog getProcessingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
