// Stands in for FirebaseUI's AuthUI: the app instance (a), the supported providers, and provider configs (a_2).
package authui;

import android.content.Context;

import appcore.AppInstance;

import java.util.Collections;
import java.util.Set;

import tasks.Task;
import tasks.Tasks;

public class AuthManager {
    public static final Set<String> providers = Collections.singleton("password");
    private static AuthManager instance;

    public final AppInstance a;

    private AuthManager(AppInstance app) {
        a = app;
    }

    public static synchronized AuthManager getInstance(AppInstance app) {
        if (instance == null) {
            instance = new AuthManager(app);
        }
        return instance;
    }

    /** Signs out of each sign-in provider; e-mail sign-in keeps no provider session. */
    public Task<Void> signOutProviders(Context context) {
        return Tasks.forResult(null);
    }

    /** A sign-in provider's config; n is its id. */
    public static class a_2 implements java.io.Serializable {
        public final String n;

        a_2(String providerId) {
            n = providerId;
        }

        /** Builds the e-mail provider's config. */
        public static class d_2 {
            public a_2 a() {
                return new a_2("password");
            }
        }

        /** Builds the default provider's config, e-mail too. */
        public static class c {
            public a_2 a() {
                return new a_2("password");
            }
        }
    }
}
