/*
 * Contract for sign-in: token checks and a token cache, clearing the session, starting
 * authorization from an activity, and finishing it from the result Intent through a success or
 * error callback.
 */
package com.fenvevo.identity.auth;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.identity.auth.data.network.model.LoginFlowError;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AuthManager {

    /**
     * Matches Companion.RC_AUTH; if one is changed, the other must be changed to the same value.
     */
    int RC_AUTH = 34;

    boolean isAuthenticated();

    String getCachedToken();

    boolean needsTokenRefresh();

    void clear();

    void finalizeAuthorization(Intent intent, AuthorizationCallback cb);

    /**
     * A Kotlin suspending function seen from Java: it receives the continuation and returns
     * Object, which may be the coroutine suspension marker.
     */
    Object showAuthorization(Activity activity, String loginHint, Continuation<? super Unit> continuation);

    interface AuthorizationCallback {

        void onSuccess(String token);

        void onError(LoginFlowError errorResponse);
    }

    Companion INSTANCE = Companion.$$INSTANCE;

    final class Companion {

        public static final int RC_AUTH = 34;

        public static final Companion $$INSTANCE = new Companion();

        private Companion() { }
    }
}
