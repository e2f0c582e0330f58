// Stands in for FirebaseUI's helper that builds the sign-in screen's intent.
package com.firebase.ui.auth.ui;

import android.content.Context;
import android.content.Intent;

import com.firebase.ui.auth.data.model.FlowParameters;

public final class HelperActivityBase {
    private HelperActivityBase() {
    }

    public static Intent createBaseIntent(Context context, Class<?> target, FlowParameters flowParams) {
        return new Intent(context, target).putExtra("extra_flow_params", flowParams);
    }
}
