// Stands in for Google Play services' location settings request.
package com.google.android.gms.location;


import java.util.List;

public class LocationSettingsRequest {
    public LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object configuration) {
    }
}
