// Stands in for Google Play services' failure that a dialog can resolve.
package com.google.android.gms.common.api;

public class ResolvableApiException extends Exception {
    public final Status mStatus;

    public ResolvableApiException(Status status) {
        this.mStatus = status;
    }
}
