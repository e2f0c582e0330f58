// Stands in for Google Play services' remote calls: 2 location availability, 3 location settings check, 4 last location.
package com.google.android.gms.internal.location;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;

public class IndexedRemoteCall {
    private final int index;

    public IndexedRemoteCall(Object target, int index) {
        this.index = index;
    }

    /**
     * Answers at once from the platform's LocationManager, where Google Play services would ask
     * its own fused location service.
     */
    public Object run(GoogleApi api) {
        switch (index) {
            case 2:
                return new LocationAvailability(api.enabledProviders().isEmpty() ? 1000 : 0);
            case 3:
                return new LocationSettingsResponse(new LocationSettingsStates(
                        api.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                        api.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
            case 4:
                Location latest = null;
                for (String provider : api.enabledProviders()) {
                    Location location = api.locationManager.getLastKnownLocation(provider);
                    // Case 4 keeps the newest fix by time across enabled providers, not a fused
                    // location.
                    if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                        latest = location;
                    }
                }
                return latest;
            default:
                throw new IllegalArgumentException("Unknown remote call " + index);
        }
    }
}
