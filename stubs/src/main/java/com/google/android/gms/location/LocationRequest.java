// Stands in for Google Play services' location request: priority (n), interval (o), fastest interval (p), whether that was set (q).
package com.google.android.gms.location;

public class LocationRequest {
    public int n = 102;
    public long o = 3600000L;
    public long p = 600000L;
    public boolean q;
}
