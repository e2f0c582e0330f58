// Stands in for Google sign-in's sign-out call; there is no Google account on this device to sign out.
package googlesignin;

import com.google.android.gms.common.api.GoogleApiClient;

public class SignOutCall implements Runnable {
    public SignOutCall(GoogleApiClient client) {
    }

    @Override
    public void run() {
    }
}
