/*
 * Backs AuthRepository with a ConfigurationClient for discovery documents and an IdentityStorage
 * property that holds the single AuthState. Reads and writes go straight to that property, so the
 * last persisted state is what every later read returns.
 */
package com.fenvevo.identity.auth.data

import com.fenvevo.identity.auth.data.network.ConfigurationClient
import com.fenvevo.identity.auth.data.storage.IdentityStorage

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import logging.SdkLog as Log

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

class AppAuthRepository @Inject internal constructor(
    private val configurationClient: ConfigurationClient,
    private val prefManager: IdentityStorage
) : AuthRepository {

    override fun clearAuthState() {
        Log.debug("clearAuthState() called")
        prefManager.authState = null
    }

    /**
     * Runs the client call on Dispatchers.IO, so callers suspend instead of blocking their thread.
     * Any exception from the client propagates to the caller.
     */
    override suspend fun fetchConfiguration(authServiceUrl: String): AuthorizationServiceConfiguration {
        Log.debug("fetchConfiguration() called with: authServiceUrl = $authServiceUrl")
        return withContext(Dispatchers.IO) {
            configurationClient.fetchConfiguration(authServiceUrl)
        }
    }

    override fun getLatestAuthState(): AuthState {
        Log.debug("getLatestAuthState() called")
        // clearAuthState assigns null to this same property, so what is returned afterwards
        // depends on IdentityStorage.
        return prefManager.authState
    }

    override fun persistAuthState(authState: AuthState) {
        Log.debug("persistAuthState() called with: authState = $authState")
        prefManager.authState = authState
    }
}
