/*
 * Declares the location operations the SDK calls; the check on whether services are enabled
 * answers through a LocationStatusListener rather than a return value.
 */
package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;

/**
 * Where the SDK gets the device's location from.
 */
public interface LocationManager {

    void areLocationServicesEnabled(LocationStatusListener locationStatusListener, Activity hostActivity);

    void endLocationScanning();

    Location getLatestLocation();

    boolean hasRecentLocation();

    void requestLocationUpdates();

    void startLocationScanning(boolean forceLocationUpdate);
}
