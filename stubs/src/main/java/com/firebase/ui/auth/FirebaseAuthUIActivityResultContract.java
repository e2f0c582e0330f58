// Stands in for FirebaseUI's sign-in contract: the intent goes out as given; the result carries the response.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;

public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        IdpResponse response = intent == null ? null : (IdpResponse) intent.getSerializableExtra("extra_idp_response");
        return new FirebaseAuthUIAuthenticationResult(resultCode, response);
    }
}
