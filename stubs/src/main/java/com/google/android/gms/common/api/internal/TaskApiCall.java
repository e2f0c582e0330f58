// Stands in for Google Play services' API call: the remote call to run.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.internal.location.IndexedRemoteCall;

public class TaskApiCall<A, R> {
    public final IndexedRemoteCall remoteCall;

    TaskApiCall(IndexedRemoteCall remoteCall) {
        this.remoteCall = remoteCall;
    }

    public static class Builder<A, R> {
        public IndexedRemoteCall remoteCall;
        public int methodKey;

        public TaskApiCall<A, R> build() {
            return new TaskApiCall<>(remoteCall);
        }
    }
}
