package com.fenvevo.identity.auth.data.storage;

import net.openid.appauth.AuthState;

/**
 * Keeps the AppAuth state between runs. Setting null clears it; reading never gives null.
 */
public interface IdentityStorage {

    AuthState getAuthState();

    void setAuthState(AuthState authState);
}
