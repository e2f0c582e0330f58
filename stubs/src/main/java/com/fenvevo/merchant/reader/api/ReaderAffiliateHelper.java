// Stands in for the card-payment SDK's affiliate helper, which its reader module binds: ends an SDK screen with the answer that the app gets.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

public class ReaderAffiliateHelper {

    /** Closes the screen, answering the app with the result code and the message, as the facade's screens do. */
    public void cancelAffiliateCall(Activity activity, int resultCode, String message) {
        activity.setResult(resultCode, new Intent().putExtra("smp-result-code", resultCode).putExtra("smp-message", message));
        activity.finish();
    }
}
