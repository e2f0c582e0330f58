/*
 * Holds the outcome of a network call: a Success that carries data, which may be null, or an Error
 * that carries a non-null message. dataOrNull reduces either case to the data or to null.
 */
package com.fenvevo.base.network;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Intended as a closed pair: dataOrNull only understands Success and Error, and any other subclass
 * makes it throw NoWhenBranchMatchedException.
 */
public abstract class ApiResponse<T> {

    /**
     * The no-argument constructor is private, so code outside this class can subclass only through
     * the marker constructor; both subclasses pass null for the marker.
     */
    private ApiResponse() { }

    public ApiResponse(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Success<T> extends ApiResponse<T> {
        private final T data;

        public Success(final T data) {
            super(null);
            this.data = data;
        }

        public final T getData() {
            return this.data;
        }
    }

    public static final class Error<T> extends ApiResponse<T> {
        private final String message;

        public Error(final String message) {
            super(null);
            // A null message throws here, so getMessage never returns null.
            Intrinsics.checkNotNullParameter(message, "message");
            this.message = message;
        }

        public final String getMessage() {
            return this.message;
        }
    }

    public final T dataOrNull() {
        if (this instanceof ApiResponse.Success) {
            // A Success holding null data also returns null, so a null result does not prove the
            // response was an Error.
            return ((ApiResponse.Success<T>) this).getData();
        }
        else if (this instanceof ApiResponse.Error) {
            return null;
        }
        throw new NoWhenBranchMatchedException();
    }
}
