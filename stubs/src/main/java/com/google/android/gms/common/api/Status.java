// Stands in for Google Play services' call status: the resolution that a dialog can offer, if any.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {
    private final PendingIntent resolution;

    public Status(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }
}
