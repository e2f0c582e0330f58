// Stands in for Google Play services' callback of a listener registration.
package com.google.android.gms.common.api.internal;

public final class RegistrationCallback {
    public static final RegistrationCallback INSTANCE = new RegistrationCallback();
}
