/*
 * Supplies AppAuthManager instances to a Toothpick Scope and pulls each of the four constructor
 * dependencies from that scope. It declares no scope or singleton annotation and resolves in the
 * scope it is asked from. createInstance builds a new manager on every call.
 */
package com.fenvevo.identity.auth

import com.fenvevo.identity.auth.data.AuthRepository
import com.fenvevo.identity.helper.AuthErrorHelper
import com.fenvevo.identity.helper.MonitoringHelper

import net.openid.appauth.AuthorizationService

import toothpick.Factory
import toothpick.Scope

class `AppAuthManager__Factory` : Factory<AppAuthManager> {

    override fun hasProvidesSingletonInScopeAnnotation(): Boolean {
        return false
    }

    override fun hasScopeAnnotation(): Boolean {
        return false
    }

    override fun getTargetScope(currentScope: Scope): Scope {
        return currentScope
    }

    override fun createInstance(scope: Scope): AppAuthManager {
        val targetScope = getTargetScope(scope)
        return AppAuthManager(
            targetScope.getInstance(AuthorizationService::class.java),
            targetScope.getInstance(AuthRepository::class.java),
            targetScope.getInstance(MonitoringHelper::class.java),
            targetScope.getInstance(AuthErrorHelper::class.java)
        )
    }
}
