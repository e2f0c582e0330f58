// Stands in for Google Play services' location settings client.
package locationapi;

import android.content.Context;

import apiinternal.GoogleApi;

public class SettingsClient extends GoogleApi {
    public SettingsClient(Context context) {
        super(context);
    }
}
