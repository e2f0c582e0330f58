// Stands in for Google Play services' location callback.
package com.google.android.gms.location;


public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
