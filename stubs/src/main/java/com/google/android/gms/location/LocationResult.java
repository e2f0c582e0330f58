// Stands in for Google Play services' location result: the locations (n), oldest first.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
    public final List<Location> n;

    public LocationResult(List<Location> locations) {
        this.n = locations;
    }
}
