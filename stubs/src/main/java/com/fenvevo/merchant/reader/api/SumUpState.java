// Stands in for the card-payment SDK's start-up: keeps the application context and starts the SDK's core.
package com.fenvevo.merchant.reader.api;

import android.content.Context;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

public final class SumUpState {
    static Context context;

    private SumUpState() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        ReaderModuleCoreState.start(context);
    }
}
