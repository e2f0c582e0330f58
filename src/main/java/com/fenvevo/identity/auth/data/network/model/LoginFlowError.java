/*
 * Closed set of login-flow failures, each a stateless singleton Throwable with no message, so
 * callers can compare by identity or by type.
 */
package com.fenvevo.identity.auth.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class LoginFlowError extends AuthError {
    private LoginFlowError() {
        super((DefaultConstructorMarker) null);
    }

    /**
     * The marker argument is ignored and the call delegates to the private constructor.
     */
    public LoginFlowError(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class InvalidToken extends LoginFlowError {
        /**
         * Created once at class initialisation, so the stack trace it carries points there rather
         * than to where it is later thrown or passed on.
         */
        public static final InvalidToken INSTANCE = new InvalidToken();

        private InvalidToken() {
            super((DefaultConstructorMarker) null);
        }
    }

    public static final class NetworkError extends LoginFlowError {
        public static final NetworkError INSTANCE = new NetworkError();

        private NetworkError() {
            super((DefaultConstructorMarker) null);
        }
    }

    public static final class GenericError extends LoginFlowError {
        public static final GenericError INSTANCE = new GenericError();

        private GenericError() {
            super((DefaultConstructorMarker) null);
        }
    }

    public static final class LocationPermissionDenied extends LoginFlowError {
        public static final LocationPermissionDenied INSTANCE = new LocationPermissionDenied();

        private LocationPermissionDenied() {
            super((DefaultConstructorMarker) null);
        }
    }
}
