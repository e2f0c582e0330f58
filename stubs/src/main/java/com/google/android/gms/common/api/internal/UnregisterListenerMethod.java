// Stands in for Google Play services' method that unregisters a listener.
package com.google.android.gms.common.api.internal;

public class UnregisterListenerMethod {
    public final RegistrationMethods.Builder<?, ?> builder;

    public UnregisterListenerMethod(RegistrationMethods.Builder<?, ?> builder, ListenerHolder.ListenerKey key) {
        this.builder = builder;
    }
}
