// Stands in for Google Play services' location availability: its location status is below 1000 when locations are available.
package com.google.android.gms.location;

public class LocationAvailability {
    public final int mLocationStatus;

    public LocationAvailability(int locationStatus) {
        this.mLocationStatus = locationStatus;
    }
}
