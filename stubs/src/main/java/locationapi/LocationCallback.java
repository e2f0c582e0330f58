// Stands in for Google Play services' location callback.
package locationapi;

import com.google.android.gms.location.LocationResult;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
