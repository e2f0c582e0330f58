/*
 * Persists AppAuth's AuthState as a JSON string under one key in the private "auth" shared
 * preferences file, and reads it back for the identity storage interface. Reads never fail: a
 * missing or unparseable value yields a fresh, empty AuthState. Writing null stores an empty state
 * instead of removing the key.
 */
package com.fenvevo.identity.auth.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

import net.openid.appauth.AuthState;

import org.json.JSONException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.SdkLog;

public final class IdentityPrefManager implements IdentityStorage {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final String PREFERENCE_AUTH_STATE_JSON = "authStateJson";
    private final SharedPreferences sharedPreferences;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Inject
    public IdentityPrefManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026\", Activity.MODE_PRIVATE)");
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public AuthState getAuthState() {
        SdkLog.debug("getAuthState() called");
        String string = this.sharedPreferences.getString(PREFERENCE_AUTH_STATE_JSON, null);
        if (string == null) {
            return new AuthState();
        }
        try {
            AuthState jsonDeserialize = AuthState.jsonDeserialize(string);
            Intrinsics.checkNotNullExpressionValue(jsonDeserialize, "AuthState.jsonDeserialize(authStateJson)");
            return jsonDeserialize;
        } catch (JSONException e) {
            e.printStackTrace();
            return new AuthState();
        }
    }

    @Override
    public void setAuthState(AuthState authState) {
        SdkLog.debug("setAuthState() called with: state = [" + authState + "]");
        if (authState == null) {
            authState = new AuthState();
        }
        // apply() writes to disk asynchronously, so a crash right after this call may lose the
        // update, though later reads in this process see it at once.
        this.sharedPreferences.edit().putString(PREFERENCE_AUTH_STATE_JSON, authState.jsonSerializeString()).apply();
    }
}
