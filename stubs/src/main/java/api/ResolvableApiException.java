// Stands in for Google Play services' failure that a dialog can resolve.
package api;

import com.google.android.gms.common.api.Status;

public class ResolvableApiException extends Exception {
    public final Status mStatus;

    public ResolvableApiException(Status status) {
        this.mStatus = status;
    }
}
