/*
 * Toothpick factory that makes a new AppAuthTokenProvider on each createInstance call. It takes
 * the AppAuth authorization service, the auth repository and both helpers from the scope it is
 * asked in.
 */
package com.fenvevo.identity.token

import com.fenvevo.identity.auth.data.AuthRepository
import com.fenvevo.identity.helper.AuthErrorHelper
import com.fenvevo.identity.helper.MonitoringHelper
import net.openid.appauth.AuthorizationService
import toothpick.Factory
import toothpick.Scope

class `AppAuthTokenProvider__Factory` : Factory<AppAuthTokenProvider> {
    /**
     * Named arguments tie each dependency to its parameter, so reordering the constructor still
     * gives each parameter the right value.
     */
    override fun createInstance(scope: Scope): AppAuthTokenProvider {
        val targetScope = getTargetScope(scope)
        // Dependencies come from the scope passed in, since getTargetScope returns it unchanged.
        return AppAuthTokenProvider(
            authorizationService = targetScope.getInstance(AuthorizationService::class.java),
            repository = targetScope.getInstance(AuthRepository::class.java),
            monitoringHelper = targetScope.getInstance(MonitoringHelper::class.java),
            authErrorHelper = targetScope.getInstance(AuthErrorHelper::class.java),
        )
    }

    /**
     * Nothing moves the instance to a parent scope, so it lives where it was requested.
     */
    override fun getTargetScope(scope: Scope): Scope = scope

    /**
     * No singleton or scope annotation is reported for AppAuthTokenProvider.
     */
    override fun hasProvidesSingletonInScopeAnnotation(): Boolean = false

    override fun hasScopeAnnotation(): Boolean = false
}
