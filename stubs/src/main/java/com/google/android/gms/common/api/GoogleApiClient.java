// Stands in for Google Play services' API client: runs a call and hands back its pending result.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    public <T extends Runnable> T execute(T call) {
        call.run();
        return call;
    }
}
