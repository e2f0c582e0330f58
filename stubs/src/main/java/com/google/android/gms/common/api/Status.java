// Stands in for Google Play services' call status: the resolution (q) that a dialog can offer, if any.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {
    public final PendingIntent q;

    public Status(PendingIntent resolution) {
        this.q = resolution;
    }

    /** Whether there is a resolution. */
    public boolean Q0() {
        return q != null;
    }
}
