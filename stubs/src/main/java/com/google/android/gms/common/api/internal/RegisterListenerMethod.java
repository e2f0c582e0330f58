// Stands in for Google Play services' method that registers a listener.
package com.google.android.gms.common.api.internal;

public class RegisterListenerMethod {
    public final RegistrationMethods.Builder<?, ?> builder;

    public RegisterListenerMethod(RegistrationMethods.Builder<?, ?> builder, ListenerHolder<?> holder, Object features, boolean autoResolve, int methodKey) {
        this.builder = builder;
    }
}
