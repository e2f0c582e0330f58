// Stands in for Google Play services' registration methods of a listener: its builder holds the register and unregister calls.
package com.google.android.gms.common.api.internal;

public class RegistrationMethods {
    private RegistrationMethods() {
    }

    public static class Builder<A, L> {
        public Runnable register;
        public Runnable unregister;
        public ListenerHolder<L> holder;
        public int methodKey;
    }
}
