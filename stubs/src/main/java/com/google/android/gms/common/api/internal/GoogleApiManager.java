// Stands in for Google Play services' API manager: its handler registers listeners on the main thread.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.common.api.GoogleApi;

import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleApiManager {
    public final AtomicInteger counter = new AtomicInteger();
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 8) {
            ((RegistrationMessage) message.obj).task.run();
        }
        return true;
    });

    /** Counts the calls made; the stand-in keeps no other record of them. */
    public void trackCall(TaskCompletionSource<?> source, int methodKey, GoogleApi client) {
        counter.incrementAndGet();
    }
}
