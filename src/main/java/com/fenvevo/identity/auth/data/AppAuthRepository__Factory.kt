/*
 * Toothpick factory that builds AppAuthRepository from a ConfigurationClient and an
 * IdentityStorage. IdentityStorage is an interface, so whatever binding the requesting scope holds
 * for it is used.
 */
package com.fenvevo.identity.auth.data

import com.fenvevo.identity.auth.data.network.ConfigurationClient
import com.fenvevo.identity.auth.data.storage.IdentityStorage

import toothpick.Factory
import toothpick.Scope

/**
 * Each call creates a new repository from the requesting scope. No scope or singleton annotation
 * applies.
 */
class `AppAuthRepository__Factory` : Factory<AppAuthRepository> {

    override fun hasProvidesSingletonInScopeAnnotation(): Boolean {
        return false
    }

    override fun hasScopeAnnotation(): Boolean {
        return false
    }

    override fun getTargetScope(currentScope: Scope): Scope {
        return currentScope
    }

    override fun createInstance(scope: Scope): AppAuthRepository {
        val targetScope = getTargetScope(scope)
        // Arguments go by position, so they must follow AppAuthRepository's constructor: client
        // first, storage second.
        return AppAuthRepository(
            targetScope.getInstance(ConfigurationClient::class.java),
            targetScope.getInstance(IdentityStorage::class.java)
        )
    }
}
