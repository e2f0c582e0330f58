/*
 * Dialog button handler that closes DonateMain's task stack and then terminates the app process.
 */
package app.listeners;

import android.content.DialogInterface;

import com.melsaro.easydonate.DonateMain;

public class DonateMainExitListener implements DialogInterface.OnClickListener {

    public final DonateMain main;

    public DonateMainExitListener(DonateMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // finishAffinity runs first; System.exit(0) then ends the process, so nothing after it
        // executes.
        main.finishAffinity();
        System.exit(0);
    }
}
