// Stands in for the card-payment SDK's start-up: keeps the application context.
package com.fenvevo.merchant.reader.api;

import android.content.Context;

public final class SumUpState {
    static Context context;

    private SumUpState() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
