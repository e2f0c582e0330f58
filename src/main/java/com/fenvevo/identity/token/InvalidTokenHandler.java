package com.fenvevo.identity.token;

/**
 * Told when the tokens can no longer be refreshed, so the user must sign in again.
 */
public interface InvalidTokenHandler {

    void onInvalidToken();
}
