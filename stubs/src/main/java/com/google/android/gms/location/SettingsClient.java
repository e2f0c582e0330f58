// Stands in for Google Play services' location settings client.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;

public class SettingsClient extends GoogleApi {
    public SettingsClient(Context context) {
        super(context);
    }
}
