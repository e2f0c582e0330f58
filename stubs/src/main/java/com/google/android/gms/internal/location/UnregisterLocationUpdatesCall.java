// Stands in for Google Play services' call that unregisters a location callback.
package com.google.android.gms.internal.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

/**
 * Running it removes the holder's listener from the client's location updates.
 */
public class UnregisterLocationUpdatesCall implements Runnable {
    private final FusedLocationProviderClient client;
    private final ListenerHolder<?> holder;

    public UnregisterLocationUpdatesCall(FusedLocationProviderClient client, ListenerHolder<?> holder) {
        this.client = client;
        this.holder = holder;
    }

    @Override
    public void run() {
        client.removeLocationUpdates((LocationCallback) holder.listener);
    }
}
