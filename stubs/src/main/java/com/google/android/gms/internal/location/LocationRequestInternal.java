// Stands in for Google Play services' internal form of a location request.
package com.google.android.gms.internal.location;

import com.google.android.gms.location.LocationRequest;

import java.util.Collections;
import java.util.List;

public class LocationRequestInternal {
    public static final List<Object> DEFAULT_CLIENTS = Collections.emptyList();
    public final LocationRequest request;

    /**
     * Keeps only the request and ignores every other argument, which Play services' class stores.
     */
    public LocationRequestInternal(LocationRequest request, List<Object> clients, String tag, boolean hideFromAppOps,
                                   boolean forceCoarseLocation, boolean exemptFromThrottle, String moduleId,
                                   boolean bypass, boolean waitForAccurateLocation, String contextAttributionTag, long maxUpdateAgeMillis) {
        this.request = request;
    }
}
