// Stands in for Google Play services' location availability: its status (q) is below 1000 when locations are available.
package com.google.android.gms.location;

public class LocationAvailability {
    public final int q;

    public LocationAvailability(int status) {
        this.q = status;
    }
}
