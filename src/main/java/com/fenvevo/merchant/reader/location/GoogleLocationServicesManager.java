/*
 * Checks whether device location settings allow a fix and keeps the latest fix from the Google
 * Play services fused location client. areLocationServicesEnabled sends a settings check and
 * reports the answer through LocationStatusListener.onStatus on the main thread, and may launch a
 * resolution dialog from the given activity. startLocationScanning and requestLocationUpdates
 * register the single mLocationCallback on the caller's looper. Any non-null result stores the
 * newest location and unregisters. mIsUpdating keeps registration and removal from running twice.
 * getLatestLocation returns the cached fix, or else reads the client's availability and last
 * location.
 */
package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ResolvableApiException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RegisterListenerMethod;
import com.google.android.gms.common.api.internal.RegistrationBundle;
import com.google.android.gms.common.api.internal.RegistrationCallback;
import com.google.android.gms.common.api.internal.RegistrationMessage;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.common.api.internal.RegistrationTask;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.UnregisterListenerMethod;
import com.google.android.gms.internal.location.IndexedRemoteCall;
import com.google.android.gms.internal.location.LocationRequestInternal;
import com.google.android.gms.internal.location.RegisterLocationUpdatesCall;
import com.google.android.gms.internal.location.RemoteCallConstants;
import com.google.android.gms.internal.location.UnregisterLocationUpdatesCall;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import java.util.ArrayList;
import java.util.Objects;

import javax.inject.Inject;

import logging.SdkLog;

import analytics.RemoteConfiguration;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import com.google.android.gms.common.internal.Preconditions;

public class GoogleLocationServicesManager implements LocationManager {

    /**
     * Has the same value as AndroidLocationManager.LOCATION_SCAN_INTERVAL but is kept separately.
     * buildRequest derives the fastest interval from it; it is also the greatest age of a recent
     * fix.
     */
    private static final long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000L; // 2 minutes

    private SettingsClient mSettingsClient;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Last fix, written by the callback or by updateLatestLocation. A result with an empty list
     * sets it back to null.
     */
    private Location mLatestLocation;
    private LocationCallback mLocationCallback;
    private android.location.LocationManager mSystemLocationManager;

    /**
     * Set from the start of requestLocationUpdates until stopLocationUpdates, so a repeated
     * request or a repeated stop does nothing.
     */
    private boolean mIsUpdating;
    /**
     * Set when a resolvable settings failure goes down the dialog path. The Android 10 branch in
     * the failure listener reads it and clears it.
     */
    private boolean mHasTriedResolvingLocationServicesFailure;

    @Inject
    public RemoteConfiguration mRemoteConfiguration;

    @Inject
    public LocationServicesHealthTracker mLocationServicesHealthTracker;

    /**
     * Injection runs on this instance before the constructor arguments are stored. The callback is
     * created once here and reused for every registration and removal.
     */
    @Inject
    public GoogleLocationServicesManager(SettingsClient settingsClient, FusedLocationProviderClient fusedLocationProviderClient,
                                         android.location.LocationManager systemLocationManager) {
        ReaderModuleCoreState.Instance().inject(this);

        mSettingsClient = settingsClient;
        mFusedLocationProviderClient = fusedLocationProviderClient;
        mSystemLocationManager = systemLocationManager;
        setLocationCallback();
    }

    @Override
    public void areLocationServicesEnabled(final LocationStatusListener listener, final Activity activity) {

        // The health tracker hears about a check only when the remote flag is on.
        boolean reportLocationServicesStatus = mRemoteConfiguration.boolForIdentifier("location_services_malfunction_reporting_enabled");
        if (reportLocationServicesStatus) {
            mLocationServicesHealthTracker.reportCheckingLocationServices();
        }

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();

        // The settings check carries the same low-power request that requestLocationUpdates uses,
        // so it asks whether that request can be served.
        LocationRequest request = buildRequest();
        if (request != null) {
            locationRequests.add(request);
        }
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest(locationRequests,
                false, false, null);

        TaskApiCall.Builder settingsCall = new TaskApiCall.Builder<>();
        settingsCall.remoteCall = new IndexedRemoteCall(locationSettingsRequest, 3);
        settingsCall.methodKey = 2426;
        // The settings check is dispatched through the settings client, and its result arrives
        // later on one of the two listeners below.
        Task<LocationSettingsResponse> task = mSettingsClient.doApiCall(0, settingsCall.build());

        // Both listeners run on the main thread, so onStatus and
        // mHasTriedResolvingLocationServicesFailure are only touched there.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                LocationSettingsStates locationSettingsStates = locationSettingsResponse.result.locationSettingsStates;
                // Either GPS or network being usable counts as enabled. Every success reports
                // false as the second argument.
                boolean enabled = locationSettingsStates.gpsUsable || locationSettingsStates.networkLocationUsable;
                listener.onStatus(enabled, false);
            }
        });
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                // With no activity to host a dialog, or with a failure that has no resolution, the
                // result is reported as (false, true).
                if (activity == null || !(e instanceof ResolvableApiException)) {
                    listener.onStatus(false, true);
                    return;
                }

                // On Android 10 a repeated failure counts as enabled while system providers are enabled
                if (mHasTriedResolvingLocationServicesFailure &&
                        Build.VERSION.SDK_INT == Build.VERSION_CODES.Q &&
                        !SystemLocationServicesUtils.getEnabledProviders(mSystemLocationManager).isEmpty()) {
                    // Clearing the flag makes the failures alternate. On Android 10 with providers
                    // enabled, the first failure shows the dialog, the second reports (true,
                    // false), and the third shows the dialog again.
                    mHasTriedResolvingLocationServicesFailure = false;
                    listener.onStatus(true, false);
                    return;
                }

                boolean sendFailed = false;
                try {
                    // The flag is set before the dialog attempt, so it stays set even when sending
                    // the intent throws.
                    mHasTriedResolvingLocationServicesFailure = true;

                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    Status status = resolvable.mStatus;
                    // When status.hasResolution() is false, no dialog is shown, but the failure is still
                    // reported below as (false, false).
                    if (status.hasResolution()) {
                        PendingIntent resolution = status.getResolution();
                        Objects.requireNonNull(resolution, "null reference");
                        // The activity's result for this dialog arrives under
                        // AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE, which is 10.
                        activity.startIntentSenderForResult(resolution.getIntentSender(),
                                AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE, null, 0, 0, 0);
                    }

                } catch (IntentSender.SendIntentException sendEx) {
                    SdkLog.verbose("Could not show dialog " + sendEx.getMessage());
                    sendFailed = true;
                } finally {
                    // The finally block and the check after it yield one onStatus call. It is
                    // (false, false) when the intent was sent or there was no resolution, and
                    // (false, true) when sending threw.
                    if (!sendFailed) {
                        listener.onStatus(false, false);
                    }
                }

                if (sendFailed) {
                    listener.onStatus(false, true);
                }
            }
        });
    }

    @Override
    public void endLocationScanning() {
        // Stops at once, and does nothing if no registration is active.
        stopLocationUpdates();
    }

    @Override
    public Location getLatestLocation() {
        // A cached fix is returned whatever its age. The client is queried only when nothing is
        // cached.
        if (mLatestLocation != null) {
            return mLatestLocation;
        } else {
            return updateLatestLocation();
        }
    }

    /**
     * This is the object passed to removeLocationUpdates, so removal matches only registrations
     * made with this same instance.
     */
    public LocationCallback getLocationCallback() {
        return mLocationCallback;
    }

    @Override
    public boolean hasRecentLocation() {
        // A fix older than one scan interval is not recent.
        return mLatestLocation != null && System.currentTimeMillis() - mLatestLocation.getTime() <= LOCATION_SCAN_INTERVAL;
    }

    @Override
    public void requestLocationUpdates() {
        // Returns early while a registration is active, so the callback is never registered twice.
        if (mIsUpdating) {
            return;
        }
        mIsUpdating = true;

        LocationRequest request = buildRequest();
        FusedLocationProviderClient client = mFusedLocationProviderClient;
        LocationCallback callback = mLocationCallback;
        LocationRequestInternal internalRequest = new LocationRequestInternal(request, LocationRequestInternal.DEFAULT_CLIENTS,
                null, false, false, false, null, false, false, null, Long.MAX_VALUE);

        // Updates are delivered on the calling thread's looper
        Preconditions.checkState(Looper.myLooper() != null, "Can't create handler inside thread that has not called Looper.prepare()");
        Looper looper = Looper.myLooper();
        String listenerType = LocationCallback.class.getSimpleName();
        Preconditions.checkNotNull(callback, "Listener must not be null");
        Preconditions.checkNotNull(looper, "Looper must not be null");
        // The holder binds the callback to this thread's looper. Its listener key later identifies
        // the registration for removal.
        ListenerHolder holder = new ListenerHolder<>(looper, callback, listenerType);

        UnregisterLocationUpdatesCall unregisterCall = new UnregisterLocationUpdatesCall(client, holder);
        // The register call carries the unregister call and the same holder, so both refer to one
        // listener.
        RegisterLocationUpdatesCall registerCall = new RegisterLocationUpdatesCall(client, unregisterCall, callback, null, internalRequest, holder);
        RegistrationMethods.Builder builder = new RegistrationMethods.Builder<>();
        builder.register = registerCall;
        builder.unregister = unregisterCall;
        builder.holder = holder;
        builder.methodKey = 2436;

        ListenerHolder.ListenerKey key = builder.holder.listenerKey;
        Preconditions.checkNotNull(key, "Key must not be null");
        ListenerHolder builderHolder = builder.holder;
        int methodKey = builder.methodKey;
        RegisterListenerMethod registration = new RegisterListenerMethod(builder, builderHolder, null, true, methodKey);
        UnregisterListenerMethod unregistration = new UnregisterListenerMethod(builder, key);
        RegistrationCallback registrationCallback = RegistrationCallback.INSTANCE;
        // Fails here if the holder's listener was released while the registration was being
        // assembled.
        Preconditions.checkNotNull(builderHolder.listenerKey, "Listener has already been released.");

        // Hand the registration over to the API manager's handler
        GoogleApiManager apiManager = client.apiManager;
        // The task source is tracked by the API manager but not handed back, so this method
        // reports no registration outcome. mIsUpdating is already true either way.
        TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();
        apiManager.trackCall(taskSource, methodKey, client);
        RegistrationTask registrationTask = new RegistrationTask(new RegistrationBundle(registration, unregistration, registrationCallback), taskSource);
        Handler handler = apiManager.handler;
        // Registration runs later on the API manager's handler, tagged with its current counter
        // value. This method returns before it completes.
        handler.sendMessage(handler.obtainMessage(8, new RegistrationMessage(registrationTask, apiManager.counter.get(), client)));
    }

    @Override
    public void startLocationScanning(boolean forceUpdate) {
        // A forced call skips the freshness check. Otherwise scanning starts only when there is no
        // fix within LOCATION_SCAN_INTERVAL, and requestLocationUpdates still ignores calls while
        // already updating.
        if (forceUpdate) {
            requestLocationUpdates();
            return;
        }
        if (!hasRecentLocation()) {
            requestLocationUpdates();
        }
    }

    private LocationRequest buildRequest() {
        // Low power priority, scan interval, and a sixth of it as fastest interval unless set explicitly
        LocationRequest request = new LocationRequest();
        request.mPriority = LocationRequest.PRIORITY_LOW_POWER;
        long interval = LOCATION_SCAN_INTERVAL;
        request.mInterval = interval;
        if (!request.mExplicitFastestInterval) {
            // For example, 120000 ms / 6.0 gives 20000 ms, so updates may arrive as often as every
            // 20 seconds.
            request.mFastestInterval = (long) (interval / 6.0);
        }
        return request;
    }

    private void setLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    // The last element of the list is taken as the newest fix.
                    mLatestLocation = locationResult.getLocations().size() == 0 ? null : locationResult.getLocations().get(locationResult.getLocations().size() - 1);
                    // stop listening once a location result arrived
                    stopLocationUpdates();
                }
            }
        };
    }

    private void stopLocationUpdates() {
        // Keeps removal from running when nothing is registered, such as endLocationScanning after
        // the callback has already stopped updates.
        if (!mIsUpdating) {
            return;
        }

        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        mIsUpdating = false;
    }

    /**
     * Each task is checked with isSuccessful right after dispatch, without waiting. A task that
     * has not completed yet counts as unsuccessful and leaves mLatestLocation unchanged.
     */
    private Location updateLatestLocation() {
        TaskApiCall.Builder availabilityCall = new TaskApiCall.Builder<>();
        availabilityCall.remoteCall = RemoteCallConstants.GET_LOCATION_AVAILABILITY;
        availabilityCall.methodKey = 2416;
        Task<LocationAvailability> task = mFusedLocationProviderClient.doApiCall(0, availabilityCall.build());
        if (task.isSuccessful()) {
            LocationAvailability locationAvailability = task.getResult();
            // Fetch the last location only when the availability check allows it
            if (locationAvailability.mLocationStatus < 1000) {
                TaskApiCall.Builder locationCall = new TaskApiCall.Builder<>();
                locationCall.remoteCall = new IndexedRemoteCall(mFusedLocationProviderClient, 4);
                locationCall.methodKey = 2414;
                Task<Location> locationTask = mFusedLocationProviderClient.doApiCall(0, locationCall.build());
                // Read only if that call has already succeeded too.
                if (locationTask.isSuccessful()) {
                    mLatestLocation = locationTask.getResult();
                }
            }
        }

        // Called from getLatestLocation only when the cache is null, so this returns null unless
        // both calls had already succeeded.
        return mLatestLocation;
    }
}
