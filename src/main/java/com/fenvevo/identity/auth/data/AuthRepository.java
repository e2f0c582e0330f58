/*
 * Stores the AppAuth AuthState (persist, read the latest, clear), and fetches the authorization
 * service configuration from a well-known configuration location as a suspending call.
 */
package com.fenvevo.identity.auth.data;

import kotlin.coroutines.Continuation;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;

public interface AuthRepository {

    void persistAuthState(AuthState authState);

    AuthState getLatestAuthState();

    void clearAuthState();

    Object fetchConfiguration(String wellKnownConfig, Continuation<? super AuthorizationServiceConfiguration> continuation);
}
