// Stands in for Google Play services' holder of a listener and the looper it is called on.
package com.google.android.gms.common.api.internal;

import android.os.Looper;

public class ListenerHolder<L> {
    public final Looper looper;
    public final L listener;
    public final ListenerKey listenerKey;

    public ListenerHolder(Looper looper, L listener, String type) {
        this.looper = looper;
        this.listener = listener;
        this.listenerKey = new ListenerKey(listener, type);
    }

    public static final class ListenerKey {
        public final Object listener;
        public final String type;

        ListenerKey(Object listener, String type) {
            this.listener = listener;
            this.type = type;
        }
    }
}
