/*
 * Abstract message-less Throwable base shared by the login-flow and token error hierarchies.
 */
package com.fenvevo.identity.auth.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AuthError extends Throwable {
    private AuthError() {
    }

    public AuthError(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
