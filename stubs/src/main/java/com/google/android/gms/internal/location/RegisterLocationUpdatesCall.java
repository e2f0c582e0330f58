// Stands in for Google Play services' call that registers a location callback.
package com.google.android.gms.internal.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

public class RegisterLocationUpdatesCall implements Runnable {
    private final FusedLocationProviderClient client;
    private final LocationCallback callback;
    private final LocationRequestInternal request;
    private final ListenerHolder<?> holder;

    public RegisterLocationUpdatesCall(FusedLocationProviderClient client, UnregisterLocationUpdatesCall unregister,
                                       LocationCallback callback, Object unused, LocationRequestInternal request, ListenerHolder<?> holder) {
        this.client = client;
        this.callback = callback;
        this.request = request;
        this.holder = holder;
    }

    /**
     * Registers straight on the client with the holder's looper; the unregister call and the
     * fourth argument are ignored.
     */
    @Override
    public void run() {
        client.register(request, callback, holder.looper);
    }
}
