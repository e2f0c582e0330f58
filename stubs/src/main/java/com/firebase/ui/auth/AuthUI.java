// Stands in for FirebaseUI's AuthUI: the app instance, the supported providers, and provider configs.
package com.firebase.ui.auth;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.Set;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AuthUI {
    public static final Set<String> SUPPORTED_PROVIDERS = Collections.singleton("password");
    private static AuthUI instance;

    private final FirebaseApp app;

    private AuthUI(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized AuthUI getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new AuthUI(app);
        }
        return instance;
    }

    public FirebaseApp getApp() {
        return app;
    }

    /** Signs out of each sign-in provider; e-mail sign-in keeps no provider session. */
    public Task<Void> signOutIdps(Context context) {
        return Tasks.forResult(null);
    }

    /** A sign-in provider's config. */
    public static class IdpConfig implements java.io.Serializable {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        /** Builds the e-mail provider's config. */
        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }
}
