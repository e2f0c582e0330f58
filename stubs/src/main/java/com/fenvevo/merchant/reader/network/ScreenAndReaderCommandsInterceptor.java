// Stands in for the card-payment SDK's interceptor of the transaction gateway's screen and reader commands: passes each call through.
package com.fenvevo.merchant.reader.network;

import com.fenvevo.base.analytics.reporting.CrashTracker;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ScreenAndReaderCommandsInterceptor implements Interceptor {

    public ScreenAndReaderCommandsInterceptor(CrashTracker crashTracker, String gatewayUrl) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
