// Stands in for Google sign-in's sign-out call; there is no Google account on this device to sign out.
package googlesignin;

public class SignOutCall implements Runnable {
    public SignOutCall(api.ApiClient client) {
    }

    @Override
    public void run() {
    }
}
