// Stands in for Google sign-in's client for a context.
package signin;

import android.content.Context;

public class SignInApi {
    public final api.ApiClient apiClient = new api.ApiClient();

    public static SignInApi getClient(Context context) {
        return new SignInApi();
    }
}
