// Stands in for Google Play services' availability check: this stand-in's services are always there (0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return GOOGLE_PLAY_SERVICES_VERSION_CODE >= minApkVersion ? 0 : 2;
    }
}
