// Stands in for Google Play services' call that unregisters a location callback.
package locationapi;

import apiinternal.ListenerHolder;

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
