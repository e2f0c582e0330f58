// Stands in for Google Play services' availability check: this stand-in's services are always there (0).
package playservices;

import android.content.Context;

public class ServiceAvailability {
    public static final int versionCode = ServiceVersion.minimumVersion;
    public static final ServiceAvailability instance = new ServiceAvailability();

    public int checkAvailability(Context context, int minimumVersion) {
        return versionCode >= minimumVersion ? 0 : 2;
    }
}
