/*
 * Dialog button handler that finishes MemberFeeMain together with the activities beneath it in its
 * task, then ends the process.
 */
package app.listeners;

import android.content.DialogInterface;

import com.melsaro.easydonate.MemberFeeMain;

public class MemberFeeMainExitListener implements DialogInterface.OnClickListener {

    public final MemberFeeMain main;

    public MemberFeeMainExitListener(MemberFeeMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        main.finishAffinity();
        // System.exit(0) runs after finishAffinity, so nothing after this call executes.
        System.exit(0);
    }
}
