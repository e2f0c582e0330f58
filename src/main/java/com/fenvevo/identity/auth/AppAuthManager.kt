/*
 * Drives an OpenID Connect authorization-code login through AppAuth and keeps the resulting
 * AuthState in AuthRepository. showAuthorization fetches the discovery configuration, stores a
 * fresh AuthState built from it and launches the authorization request. The caller must then pass
 * the returned Intent to finalizeAuthorization, which merges the response into the stored state
 * and, on success, exchanges the code for tokens in exchangeToken. State is read with
 * getLatestAuthState and written back with persistAuthState, so the reset in showAuthorization has
 * to happen before finalizeAuthorization. Results reach the caller only through
 * AuthorizationCallback, and failures are also reported to MonitoringHelper.
 */
package com.fenvevo.identity.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.fenvevo.identity.auth.AuthManager.AuthorizationCallback
import com.fenvevo.identity.auth.data.AuthRepository
import com.fenvevo.identity.helper.AuthErrorHelper
import com.fenvevo.identity.helper.MonitoringHelper

import java.util.Collections

import javax.inject.Inject

import logging.SdkLog as Log

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse

/**
 * Authenticates with the OpenID Connect protocol through AppAuth.
 * It first fetches the openid-configuration from the given endpoint and stores a fresh auth state built from it.
 * Then it starts the authorization request; the returned authorization code is exchanged for an access token.
 */
class AppAuthManager @Inject internal constructor(
    private val authorizationService: AuthorizationService,
    private val repository: AuthRepository,
    private val monitoringHelper: MonitoringHelper,
    private val authErrorHelper: AuthErrorHelper
) : AuthManager {

    companion object {
        private const val CLIENT_ID = "YOUR_CLIENT_ID"
        private const val REDIRECT_URI = "exampleappdebug://oauth2redirect"
    }

    /**
     * Scopes sent with every request built by getAuthorizationRequest.
     */
    private val scopes = listOf("openid", "offline", "classic")

    /**
     * Exchanges the auth code for the access token.
     *
     * @param authorizationService [AuthorizationService] for this auth manager.
     * @param authorizationResponse [AuthorizationResponse] received from [AuthorizationService#getAuthorizationRequestIntent].
     * @param authorizationCallback for `onSuccess` and `onError` results.
     */
    private fun exchangeToken(
        authorizationService: AuthorizationService,
        authorizationResponse: AuthorizationResponse,
        authorizationCallback: AuthorizationCallback
    ) {
        Log.debug("exchangeToken() called with: authorizationService = $authorizationService, authorizationResponse = $authorizationResponse, authorizationCallback = $authorizationCallback")

        // Generate the token access request, and perform it
        val tokenExchangeRequest = authorizationResponse.createTokenExchangeRequest()
        // The token request completes asynchronously, so the caller's callback fires later, from
        // inside this listener.
        authorizationService.performTokenRequest(tokenExchangeRequest, object : AuthorizationService.TokenResponseCallback {
            override fun onTokenRequestCompleted(response: TokenResponse?, ex: AuthorizationException?) {
                // Only a non-null response counts as success. ex is still passed to
                // updateAuthState so that AuthState.update receives both values.
                if (response != null) {
                    // exchange succeeded
                    Log.info("Authorization token exchange succeeded")
                    // The tokens are persisted before onSuccess runs, so getCachedToken and
                    // isAuthenticated called from the callback already see them.
                    updateAuthState(response, ex)
                    authorizationCallback.onSuccess(response.accessToken)
                } else {
                    // authorization failed, check ex for more details
                    Log.error("Authorization token exchange failed, ex=$ex")
                    // ex may be null on this path, and the helper gets it exactly as AppAuth
                    // delivered it.
                    authorizationCallback.onError(
                        authErrorHelper.getLoginFlowErrorFromException(ex)
                    )
                    monitoringHelper.logFailedAuth(ex)
                }
            }
        })
    }

    /**
     * Builds a code-flow request for the fixed client id and redirect URI. prompt=login and the
     * extra in_app=true parameter go out with every request.
     */
    private fun getAuthorizationRequest(configuration: AuthorizationServiceConfiguration): AuthorizationRequest {
        val builder = AuthorizationRequest.Builder(
            configuration,
            CLIENT_ID,
            ResponseTypeValues.CODE,
            Uri.parse(REDIRECT_URI)
        )

        return builder
            .setScopes(scopes)
            .setPrompt("login")
            .setAdditionalParameters(Collections.singletonMap("in_app", "true"))
            .build()
    }

    private fun startAuthorization(activity: Activity, authorizationRequest: AuthorizationRequest) {
        Log.debug("startAuthorization() called with: activity = $activity, authorizationRequest = $authorizationRequest")

        val authorizationIntent =
            authorizationService
                .getAuthorizationRequestIntent(authorizationRequest)

        // The outcome comes back to the activity's onActivityResult under AuthManager.RC_AUTH, and
        // that result's data Intent is what finalizeAuthorization parses.
        activity.startActivityForResult(authorizationIntent, AuthManager.RC_AUTH)
    }

    /**
     * Read-modify-write: loads the stored state, merges the token response or error, and saves it
     * back.
     */
    private fun updateAuthState(tokenResp: TokenResponse?, ex: AuthorizationException?) {
        Log.debug("updateAuthState() called with: tokenResp = $tokenResp, ex = $ex")
        val authState = repository.getLatestAuthState()
        authState.update(tokenResp, ex)
        repository.persistAuthState(authState)
    }

    /**
     * Same read-modify-write as the token overload, but for the front-channel authorization
     * response. It builds on the state created in showAuthorization.
     */
    private fun updateAuthState(authResp: AuthorizationResponse?, ex: AuthorizationException?) {
        Log.debug("updateAuthState() called with: authResp = $authResp, ex = $ex")
        val authState = repository.getLatestAuthState()
        authState.update(authResp, ex)
        repository.persistAuthState(authState)
    }

    override fun clear() {
        Log.debug("clear() called")
        repository.clearAuthState()
    }

    /**
     * The exception is checked before the response. For example, if the browser returns an error
     * Intent, the error branch runs and no token request is made.
     */
    override fun finalizeAuthorization(data: Intent, authorizationCallback: AuthorizationCallback) {
        Log.debug("handleAuthorizationResult() called with: data = [$data]")
        val authorizationResponse = AuthorizationResponse.fromIntent(data)
        val authorizationException = AuthorizationException.fromIntent(data)

        Log.info("Authorization response=$authorizationResponse" + "exception=$authorizationException")

        // The state is updated before branching, so failures are recorded in the stored AuthState
        // too.
        updateAuthState(authorizationResponse, authorizationException)

        if (authorizationException != null) {
            Log.error("Authentication failed, ex=$authorizationException")
            authorizationCallback.onError(
                authErrorHelper.getLoginFlowErrorFromException(authorizationException)
            )
            monitoringHelper.logFailedAuth(authorizationException)
        } else {
            if (authorizationResponse != null) {
                // Success is not reported here. onSuccess or onError comes later from
                // exchangeToken's callback.
                exchangeToken(authorizationService, authorizationResponse, authorizationCallback)
            } else {
                Log.error("Authentication response is null")
                authorizationCallback.onError(
                    authErrorHelper.getLoginFlowErrorFromException(null)
                )
                // No exception exists in this case, so the no-argument variant is used.
                monitoringHelper.logFailedAuth()
            }
        }
    }

    override fun getCachedToken(): String? {
        Log.debug("getCachedToken() called")
        // Returns null when the stored state holds no access token.
        return repository.getLatestAuthState().accessToken
    }

    override fun isAuthenticated(): Boolean {
        Log.debug("isAuthenticated() called")
        return repository.getLatestAuthState().isAuthorized
    }

    override fun needsTokenRefresh(): Boolean {
        Log.debug("needsTokenRefresh() called")
        // This only reports AuthState's flag. Nothing in this class performs a refresh.
        return repository.getLatestAuthState().needsTokenRefresh
    }

    /**
     * Suspends while the configuration is fetched on the IO dispatcher, then launches the request
     * on the given activity.
     */
    override suspend fun showAuthorization(activity: Activity, authServiceUrl: String) {
        Log.debug("showAuthorization() called with: activity = $activity, authServiceUrl = $authServiceUrl")
        val authServiceConfiguration = repository.fetchConfiguration(authServiceUrl)

        // Replaces any earlier state, discarding previous tokens, before the new request starts.
        repository.persistAuthState(AuthState(authServiceConfiguration))

        startAuthorization(activity, getAuthorizationRequest(authServiceConfiguration))
    }
}
