// Stands in for Google Play services' location settings request.
package locationapi;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

public class LocationSettingsRequest {
    public LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object configuration) {
    }
}
