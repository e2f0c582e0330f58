package com.fenvevo.merchant.reader.location;

import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's location providers that locate the device: all but the passive one, which only
 * passes on other apps' fixes and is always on.
 */
public final class SystemLocationServicesUtils {

    private SystemLocationServicesUtils() {
    }

    public static List<String> getAllProviders(LocationManager locationManager) {
        return withoutPassive(locationManager.getAllProviders());
    }

    public static List<String> getEnabledProviders(LocationManager locationManager) {
        return withoutPassive(locationManager.getProviders(true));
    }

    private static List<String> withoutPassive(List<String> providers) {
        List<String> result = new ArrayList<>(providers);
        result.remove(LocationManager.PASSIVE_PROVIDER);
        return result;
    }
}
