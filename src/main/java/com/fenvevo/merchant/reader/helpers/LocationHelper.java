package com.fenvevo.merchant.reader.helpers;

import android.content.pm.PackageManager;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

/**
 * Whether the device has Google's fused location API, that is the Google Play services app.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    public static boolean hasGoogleLocationServicesAPI() {
        try {
            ReaderModuleCoreState.Instance().getContext().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
