/*
 * Closed set of token failures built the same way as the login-flow errors: each subtype is a
 * message-less singleton Throwable reached through its INSTANCE field.
 */
package com.fenvevo.identity.auth.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class TokenError extends AuthError {
    private TokenError() {
        super((DefaultConstructorMarker) null);
    }

    /**
     * Ignores the marker argument and delegates to the private constructor.
     */
    public TokenError(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class UnrecoverableError extends TokenError {
        public static final UnrecoverableError INSTANCE = new UnrecoverableError();

        private UnrecoverableError() {
            super((DefaultConstructorMarker) null);
        }
    }

    /**
     * Distinct from LoginFlowError.NetworkError despite the shared simple name, so type checks
     * must name the outer class.
     */
    public static final class NetworkError extends TokenError {
        public static final NetworkError INSTANCE = new NetworkError();

        private NetworkError() {
            super((DefaultConstructorMarker) null);
        }
    }

    public static final class GenericError extends TokenError {
        public static final GenericError INSTANCE = new GenericError();

        private GenericError() {
            super((DefaultConstructorMarker) null);
        }
    }
}
