package com.fenvevo.identity.helper

/**
 * Reports the identity library's failed login steps and token refreshes to monitoring.
 */
interface MonitoringHelper {

    fun logFailedAuth(throwable: Throwable? = null)

    fun logFailedGetDiscoveryConfig(throwable: Throwable?)

    fun logTokenRefreshResult(isTokenValid: Boolean, reason: Throwable? = null)
}
