// Stands in for Google Play services' fused location client: registered callbacks get the platform providers' updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.internal.location.LocationRequestInternal;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient extends GoogleApi {
    private final Map<LocationCallback, LocationListener> listeners = new ConcurrentHashMap<>();

    public FusedLocationProviderClient(Context context) {
        super(context);
    }

    /**
     * Ignores priority and fastest interval: it asks each platform provider enabled now for
     * updates every mInterval and passes each fix on alone, where Play services would fuse the
     * providers.
     */
    public void register(LocationRequestInternal request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        listeners.put(callback, listener);
        for (String provider : enabledProviders()) {
            locationManager.requestLocationUpdates(provider, request.request.mInterval, 0, listener, looper);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
