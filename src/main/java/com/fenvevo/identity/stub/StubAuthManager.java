/*
 * No-op AuthManager that reports a signed-out user: it never authenticates, never asks for a token
 * refresh and has no cached token.
 */
package com.fenvevo.identity.stub;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.identity.auth.AuthManager;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import javax.inject.Inject;

public final class StubAuthManager implements AuthManager {

    @Inject
    public StubAuthManager() {
    }

    @Override
    public Object showAuthorization(Activity activity, String loginHint, Continuation<? super Unit> completion) {
        // Returns Unit directly instead of suspending, so the caller resumes at once and no
        // authorization screen is shown.
        return Unit.INSTANCE;
    }

    @Override
    public void finalizeAuthorization(Intent intent, AuthorizationCallback authorizationCallback) {
        // The arguments are only null-checked, and the callback is never invoked.
        Intrinsics.checkNotNullParameter(intent, "data");
        Intrinsics.checkNotNullParameter(authorizationCallback, "authorizationCallback");
    }

    @Override
    public boolean isAuthenticated() {
        return false;
    }

    @Override
    public boolean needsTokenRefresh() {
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public String getCachedToken() {
        return null;
    }
}
