package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import analytics.RemoteConfiguration;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Location source backed by the platform LocationManager. It keeps the best fix seen so far and
 * stops a scan once the enabled providers have delivered one more update than there are providers.
 */
public class AndroidLocationManager implements LocationManager, LocationListener {

    /**
     * Passed to startIntentSenderForResult by GoogleLocationServicesManager, so the host activity
     * gets it back in onActivityResult.
     */
    public final static int LOCATION_RESOLUTION_REQUEST_CODE = 10;
    /**
     * Used as each provider's minimum update time, as the age window in isBetterLocation and as
     * the greatest age of a recent fix.
     */
    public final static long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000L; // 2 minutes
    /**
     * A requestLocationUpdates within this delay removes the pending stop, so the running scan
     * continues.
     */
    private final static long END_SCANNING_GRACE_PERIOD = 3 * 1000L; // 3 seconds

    /**
     * This is the only message the handler acts on. requestLocationUpdates removes it by this id.
     */
    private final static int MSG_ID_STOP = 0;

    private Location mLatestLocation;
    private int mLocationUpdateCount;
    private android.location.LocationManager mLocationManager;

    private final AtomicBoolean mLocationScanningEnabled;
    private final LocationManagerHandler mHandler;

    @Inject
    public RemoteConfiguration mRemoteConfiguration;

    @Inject
    public AndroidLocationManager(android.location.LocationManager locationManager) {
        ReaderModuleCoreState.Instance().inject(this);

        mLocationManager = locationManager;
        mLocationScanningEnabled = new AtomicBoolean();

        // Seeds mLatestLocation from cached fixes, so hasRecentLocation can be true before any
        // scan has run.
        fetchBestLastKnownLocation();

        // The no-argument Handler binds to the constructing thread's Looper, so construction must
        // happen on a Looper thread.
        mHandler = new LocationManagerHandler(this);
    }

    /**
     * Walks all providers, not only enabled ones, and replaces mLatestLocation only with a better
     * cached fix. It never clears the fix, so the old value is returned when every provider
     * returns null.
     */
    private Location fetchBestLastKnownLocation() {
        for (String provider : SystemLocationServicesUtils.getAllProviders(mLocationManager)) {
            Location location = mLocationManager.getLastKnownLocation(provider);

            if (location == null || !isBetterLocation(location, mLatestLocation)) {
                continue;
            }

            mLatestLocation = location;
        }

        return mLatestLocation;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     * Basically, it compares using the parameters:
     * - age (increasing "distance" for older locations, decreasing for newer ones)
     * - usage of Android_Location#getAccuracy to compare accuracy
     * - if the provider is the same
     *
     * @param newLocation       The new Location that you want to evaluate
     * @param currentLocation   The current Location fix, to which you want to compare the new one
     * @return True it newLocation is considered to be better than currentLocation
     */
    private static boolean isBetterLocation(Location newLocation, Location currentLocation) {
        if (currentLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check if the new location fix is newer or older
        long timeDelta = newLocation.getTime() - currentLocation.getTime();
        // With the 120000 ms window, a fix 121000 ms newer wins outright and one 121000 ms older
        // loses. A fix within ±120000 ms falls through to the accuracy checks.
        boolean tooNew = timeDelta > LOCATION_SCAN_INTERVAL;
        boolean tooOld = timeDelta < -1 * LOCATION_SCAN_INTERVAL;
        boolean isNewer = timeDelta > 0;

        if (tooNew) {
            // If it's newer by more than LOCATION_SCAN_INTERVAL, it must be better
            return true;
        } else if (tooOld) {
            // If it's older than LOCATION_SCAN_INTERVAL, it must be worse
            return false;
        }

        // From here down, the location is within the LOCATION_SCAN_INTERVAL window

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentLocation.getAccuracy());
        // Accuracy is a radius in metres, so larger is worse. The float difference is truncated
        // toward zero: 15.5 - 5.2 gives 10 (less accurate), while 0.9 gives 0 and counts as equal.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean signifcantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = currentLocation.getProvider().equals(newLocation.getProvider());

        // A fix 30 s newer from the same provider is accepted up to 200 m worse. A fix 250 m worse
        // is rejected, and so is a worse fix from another provider.
        return isMoreAccurate
                || (isNewer && !isLessAccurate)
                || (isNewer && !signifcantlyLessAccurate && isFromSameProvider);
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener locationStatusListener, Activity hostActivity) {
        // In register-app mode no providers are checked.
        if (ReaderModuleCoreState.Instance().isRegisterApp()) {
            locationStatusListener.onStatus(true, false);
        } else {
            // Enabled means at least one system provider is enabled.
            boolean areEnabled = !SystemLocationServicesUtils.getEnabledProviders(mLocationManager).isEmpty();
            locationStatusListener.onStatus(areEnabled, true);
        }
    }

    @Override
    public void endLocationScanning() {
        mHandler.sendEmptyMessageDelayed(MSG_ID_STOP, END_SCANNING_GRACE_PERIOD);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A worse fix is not stored, but it still counts toward the stop threshold below.
        if (isBetterLocation(location, mLatestLocation)) {
            mLatestLocation = location;
        }

        ++mLocationUpdateCount;

        int providerCount = SystemLocationServicesUtils.getEnabledProviders(mLocationManager).size();
        // The provider count is re-read on every callback. With 2 enabled providers the scan stops
        // on the third update; with none it stops on the first.
        if (mLocationUpdateCount > providerCount) {
            stopLocationUpdates();
        }
    }

    @Override
    public Location getLatestLocation() {
        // Re-reads cached fixes on every call, which may replace the fix from onLocationChanged
        // with a better cached one.
        return fetchBestLastKnownLocation();
    }

    @Override
    public boolean hasRecentLocation() {
        // A fix older than one scan interval is not recent.
        return mLatestLocation != null && System.currentTimeMillis() - mLatestLocation.getTime() <= LOCATION_SCAN_INTERVAL;
    }

    @Override
    public void onProviderEnabled(String provider) {
        // NOP
    }

    @Override
    public void onProviderDisabled(String provider) {
        // NOP
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // NOP
    }

    @Override
    public void requestLocationUpdates() {
        // Cancels a pending delayed stop even when a scan is already running, which keeps that
        // scan alive.
        mHandler.removeMessages(MSG_ID_STOP);

        // getAndSet ensures only the first call after a stop registers listeners.
        if (mLocationScanningEnabled.getAndSet(true)) {
            return;
        }

        if (!mLocationScanningEnabled.get()) {
            throw new IllegalStateException("Location scanning was not started");
        }

        // Reset so the stop threshold counts only this scan's updates.
        mLocationUpdateCount = 0;

        for (String provider : SystemLocationServicesUtils.getEnabledProviders(mLocationManager)) {
            // A minimum distance of 0 means updates are limited by time only.
            mLocationManager.requestLocationUpdates(provider, LOCATION_SCAN_INTERVAL, 0, this);
        }
    }

    @Override
    public void startLocationScanning(boolean forceLocationUpdate) {
        // A forced update ignores any fix already held.
        if (forceLocationUpdate) {
            requestLocationUpdates();
            return;
        }

        if (!hasRecentLocation()) {
            requestLocationUpdates();
        }
    }

    private void stopLocationUpdates() {
        mLocationManager.removeUpdates(this);
        // Clearing the flag lets the next requestLocationUpdates register listeners again.
        mLocationScanningEnabled.set(false);
    }

    /**
     * Holds the manager weakly so a pending stop message does not keep it alive. A message
     * arriving after the manager is collected is dropped.
     */
    public static class LocationManagerHandler extends Handler {

        private WeakReference<AndroidLocationManager> mAndroidLocationManagerRef;

        public LocationManagerHandler(AndroidLocationManager androidLocationManager) {
            mAndroidLocationManagerRef = new WeakReference<>(androidLocationManager);
        }

        @Override
        public void handleMessage(Message msg) {
            AndroidLocationManager androidLocationManager = mAndroidLocationManagerRef.get();

            if (androidLocationManager != null && msg.what == MSG_ID_STOP) {
                androidLocationManager.stopLocationUpdates();
            }
        }
    }
}
