/*
 * Turns an exception thrown during a network call into an ApiResponse.Error with a user-facing
 * message, after logging the exception.
 */
package com.fenvevo.base.network;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import kotlin.jvm.internal.Intrinsics;

import logging.SdkLog;

public final class NetworkHelperKt {

    public static final <T> ApiResponse.Error<T> handleUnexpectedError(final Exception ex) {
        Intrinsics.checkNotNullParameter(ex, "ex");
        SdkLog.error("handleUnexpectedError() for " + ex);
        // instanceof also matches subclasses. A timeout, an unresolved host or a failed connection
        // gets "Error connecting with the server", and any other exception, such as a plain
        // IOException, gets "Unknown error".
        final boolean isNetworkProblem = ex instanceof SocketTimeoutException ||
                ex instanceof UnknownHostException || ex instanceof ConnectException;
        final ApiResponse.Error<T> response;
        if (isNetworkProblem) {
            response = new ApiResponse.Error<>("Error connecting with the server");
        } else {
            response = new ApiResponse.Error<>("Unknown error");
        }
        return response;
    }
}
