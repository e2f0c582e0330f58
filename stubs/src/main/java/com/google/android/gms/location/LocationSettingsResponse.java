// Stands in for Google Play services' answer to a location settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    public final Result result;

    public LocationSettingsResponse(LocationSettingsStates states) {
        this.result = new Result(states);
    }

    public static final class Result {
        public final LocationSettingsStates locationSettingsStates;

        Result(LocationSettingsStates states) {
            this.locationSettingsStates = states;
        }
    }
}
