// Stands in for the card-payment SDK's login screen: a login for an expired session opens the facade stand-in's login screen.
package com.fenvevo.merchant.reader.identitylib.ui.activities;

import android.content.Context;
import android.content.Intent;

import com.fenvevo.merchant.reader.api.LoginStandInActivity;

public final class LoginActivity {
    private LoginActivity() {
    }

    public static void startForExpiredAccessTokenPassingDeepLink(Context context, boolean passDeepLink, String deepLink) {
        context.startActivity(new Intent(context, LoginStandInActivity.class));
    }
}
