// Stands in for Google Play services' constant remote calls.
package com.google.android.gms.internal.location;

public final class RemoteCallConstants {
    public static final IndexedRemoteCall GET_LOCATION_AVAILABILITY = new IndexedRemoteCall(null, 2);

    private RemoteCallConstants() {
    }
}
