/*
 * Hands out access tokens asynchronously by refreshing the AppAuth state kept in AuthRepository.
 * getToken starts a coroutine that takes a Mutex, so refreshes run one at a time. It reads the
 * latest auth state and waits up to a timeout for performActionWithFreshTokens. On success it
 * persists the state, passes the token to the callback and reports a changed token to monitoring.
 * On failure it maps the error to a TokenError, passes it to the callback and, for unrecoverable
 * errors, calls the invalid-token handler; both branches unlock in a finally block before logging
 * to monitoring.
 */
package com.fenvevo.identity.token

import com.fenvevo.identity.auth.data.AuthRepository
import com.fenvevo.identity.auth.data.network.model.TokenError
import com.fenvevo.identity.di.IdentityModuleInjectionManager
import com.fenvevo.identity.helper.AuthErrorHelper
import com.fenvevo.identity.helper.MonitoringHelper
import com.fenvevo.identity.token.TokenProvider.TokenCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import logging.SdkLog
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import kotlin.coroutines.resume

/**
 * Implementation of [TokenProvider] using an [AuthorizationService].
 */
class AppAuthTokenProvider @Inject constructor(
    private val authorizationService: AuthorizationService,
    private val repository: AuthRepository,
    private val monitoringHelper: MonitoringHelper,
    private val authErrorHelper: AuthErrorHelper,
) : TokenProvider {

    /**
     * Refreshes run on this scope, so getToken returns at once and results arrive only through the
     * callback. A refresh whose callback throws does not cancel the later ones.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Serialises refreshes: each getToken coroutine holds it from reading the auth state until its
     * callback returns.
     */
    private val mutex = Mutex()

    override fun getToken(callback: TokenCallback) {
        SdkLog.debug("getToken() called with: callback = $callback, this=$this")
        coroutineScope.launch {
            SdkLog.debug("Locking lock")
            // Suspends rather than blocking a Default thread while another refresh is in progress.
            mutex.lock()
            val authState = repository.latestAuthState
            // Captured before the refresh so a changed token can be detected once it finishes.
            val oldAccessToken = authState.accessToken

            // Bounds the wait for the refresh callback to REFRESH_TOKEN_CALL_TIMEOUT; a refresh
            // that has not answered by then fails, so the lock is released below.
            val getTokenResult = withTimeoutOrNull(REFRESH_TOKEN_CALL_TIMEOUT) {
                // Turns AppAuth's listener into a suspending call; errors become a failed Result
                // instead of being thrown, and a timeout cancels the wait so the result above is
                // null.
                suspendCancellableCoroutine<Result<String?>> { continuation ->
                    // An exception thrown while starting the refresh ends it with that error
                    try {
                        // AppAuth calls the listener with the current token when it is still
                        // valid, and otherwise only after refreshing it.
                        authState.performActionWithFreshTokens(authorizationService) { accessToken: String?, _: String?, ex: AuthorizationException? ->
                            SdkLog.debug("Token refresh finished")
                            if (ex != null) {
                                SdkLog.debug("Failure when refreshing token")
                                continuation.resume(Result.failure(ex))
                            } else {
                                SdkLog.debug("Success when refreshing token")
                                continuation.resume(Result.success(accessToken))
                            }
                        }
                    } catch (e: Exception) {
                        continuation.resume(Result.failure(e))
                    }
                }
            } ?: Result.failure(TimeoutException("No token refresh result in $REFRESH_TOKEN_CALL_TIMEOUT ms"))

            if (getTokenResult.isFailure) {
                // The original error stays as the cause; a timeout, for example, becomes an
                // Exception whose cause is the TimeoutException.
                val ex = Exception(getTokenResult.exceptionOrNull())
                SdkLog.warn("Negotiation for fresh tokens failed, ex = $ex")
                // Mapped from the refresh error itself: the wrapper equals none of AppAuth's errors.
                val tokenError = authErrorHelper.getTokenErrorFromException(ex.cause as Exception)
                try {
                    callback.onError(tokenError)

                    // Reached only if onError returned normally; the lock is still released if it
                    // throws.
                    if (tokenError is TokenError.UnrecoverableError) {
                        SdkLog.info("Unrecoverable token error, calling handler")
                        IdentityModuleInjectionManager
                            .getInstance()
                            .invalidTokenHandler
                            .onInvalidToken()
                    }
                } finally {
                    SdkLog.debug("Unlocking lock")
                    mutex.unlock()
                }
                // Logged after unlocking, so monitoring does not keep other refreshes waiting.
                monitoringHelper.logTokenRefreshResult(false, ex)
            } else {
                SdkLog.debug("Negotiation for fresh tokens succeeded")
                // A successful Result may still carry a null token, which is passed on as is.
                val newAccessToken = getTokenResult.getOrNull()

                try {
                    // The refreshed state is stored before the caller receives the token; if
                    // storing throws, onSuccess is skipped but the lock is still released.
                    repository.persistAuthState(authState)

                    callback.onSuccess(newAccessToken)
                } finally {
                    SdkLog.debug("Unlocking lock")
                    mutex.unlock()
                }
                // An unchanged, still-valid token is not reported as a refresh.
                if (oldAccessToken != newAccessToken) {
                    SdkLog.debug("Token has changed")
                    monitoringHelper.logTokenRefreshResult(true)
                }
            }
        }
    }

    companion object {
        /**
         * 1000 × 60 × 2 = 120000 ms.
         */
        const val REFRESH_TOKEN_CALL_TIMEOUT = 1000L * 60L * 2L // 2mins
    }
}
