// Stands in for Google Play services' call that registers a location callback.
package locationapi;

import apiinternal.ListenerHolder;
import locationinternal.LocationRequestInternal;

public class RegisterLocationUpdatesCall implements Runnable {
    private final FusedLocationProviderClient client;
    private final LocationCallback callback;
    private final LocationRequestInternal request;
    private final ListenerHolder<?> holder;

    public RegisterLocationUpdatesCall(FusedLocationProviderClient client, UnregisterLocationUpdatesCall unregister,
                                       LocationCallback callback, Object x, LocationRequestInternal request, ListenerHolder<?> holder) {
        this.client = client;
        this.callback = callback;
        this.request = request;
        this.holder = holder;
    }

    @Override
    public void run() {
        client.register(request, callback, holder.looper);
    }
}
