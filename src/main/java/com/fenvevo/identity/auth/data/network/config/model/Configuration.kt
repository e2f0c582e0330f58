/*
 * Holds the access token, environment URL, optional merchant code and optional token provider.
 */
package com.fenvevo.identity.auth.data.network.config.model

import com.fenvevo.identity.token.TokenProvider

data class Configuration(
    val accessToken: String,
    val environmentUrl: String,
    val merchantCode: String?,
    val tokenProvider: TokenProvider? = null,
)
