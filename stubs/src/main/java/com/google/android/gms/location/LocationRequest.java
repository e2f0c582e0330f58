// Stands in for Google Play services' location request: its priority, interval, fastest interval and whether that was set.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    public long mInterval = 3600000L;
    public long mFastestInterval = 600000L;
    public boolean mExplicitFastestInterval;
}
