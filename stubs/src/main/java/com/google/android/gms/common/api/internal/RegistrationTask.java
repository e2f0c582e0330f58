// Stands in for Google Play services' registration task: registers the listener, then completes its task.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

public class RegistrationTask implements Runnable {
    public final RegistrationBundle bundle;
    public final TaskCompletionSource<Void> source;

    public RegistrationTask(RegistrationBundle bundle, TaskCompletionSource<Void> source) {
        this.bundle = bundle;
        this.source = source;
    }

    @Override
    public void run() {
        bundle.registration.builder.register.run();
        source.setResult(null);
    }
}
