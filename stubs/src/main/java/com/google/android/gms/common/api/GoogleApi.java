// Stands in for Google Play services' API client base: runs each call at once against the platform's location providers (all but the passive one).
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.api.internal.TaskApiCall;

import java.util.List;

import com.google.android.gms.tasks.Task;

public class GoogleApi {
    public final GoogleApiManager apiManager = new GoogleApiManager();
    public final LocationManager locationManager;

    public GoogleApi(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public List<String> enabledProviders() {
        List<String> providers = locationManager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    @SuppressWarnings("unchecked")
    public <R> Task<R> doApiCall(int type, TaskApiCall<?, R> call) {
        Task<R> task = new Task<>();
        try {
            task.complete((R) call.remoteCall.run(this), null);
        } catch (Exception e) {
            task.complete(null, e);
        }
        return task;
    }
}
