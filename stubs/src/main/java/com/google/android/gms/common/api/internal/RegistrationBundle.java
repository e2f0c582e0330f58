// Stands in for Google Play services' pair of a listener's registration and unregistration.
package com.google.android.gms.common.api.internal;

public class RegistrationBundle {
    public final RegisterListenerMethod registration;
    public final UnregisterListenerMethod unregistration;

    public RegistrationBundle(RegisterListenerMethod registration, UnregisterListenerMethod unregistration, RegistrationCallback callback) {
        this.registration = registration;
        this.unregistration = unregistration;
    }
}
