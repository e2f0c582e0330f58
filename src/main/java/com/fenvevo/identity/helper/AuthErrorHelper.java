/*
 * Maps AppAuth AuthorizationException values onto the app's login-flow and token error types, so
 * callers can branch on a small fixed set of outcomes instead of library error codes. Each method
 * compares the exception by equality against the library's predefined constants and falls back to
 * a generic error when none match.
 */
package com.fenvevo.identity.helper;

import com.fenvevo.identity.auth.data.network.model.LoginFlowError;
import com.fenvevo.identity.auth.data.network.model.TokenError;

import javax.inject.Inject;

import net.openid.appauth.AuthorizationException;

import kotlin.jvm.internal.Intrinsics;

public class AuthErrorHelper {

    @Inject
    public AuthErrorHelper() {
    }

    /**
     * A null exception matches no constant and yields GenericError, because areEqual treats null
     * as unequal to a non-null value.
     */
    public LoginFlowError getLoginFlowErrorFromException(AuthorizationException ex) {
        if (Intrinsics.areEqual(ex, AuthorizationException.GeneralErrors.NETWORK_ERROR)) {
            return LoginFlowError.NetworkError.INSTANCE;
        } else if (Intrinsics.areEqual(ex, AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR)) {
            return LoginFlowError.InvalidToken.INSTANCE;
        } else {
            return LoginFlowError.GenericError.INSTANCE;
        }
    }

    public final TokenError getTokenErrorFromException(Exception ex) {
        Intrinsics.checkNotNullParameter(ex, "ex");
        if (Intrinsics.areEqual(ex, AuthorizationException.GeneralErrors.NETWORK_ERROR)) {
            return TokenError.NetworkError.INSTANCE;
        }
        if (
                Intrinsics.areEqual(ex, AuthorizationException.AuthorizationRequestErrors.CLIENT_ERROR) ||
                        Intrinsics.areEqual(ex, AuthorizationException.TokenRequestErrors.INVALID_REQUEST)
        ) {
            return TokenError.UnrecoverableError.INSTANCE;
        }
        return TokenError.GenericError.INSTANCE;
    }
}
