// Stands in for Google Play services' message that carries a registration task to the API manager's handler.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApi;

public class RegistrationMessage {
    public final RegistrationTask task;

    public RegistrationMessage(RegistrationTask task, int counter, GoogleApi client) {
        this.task = task;
    }
}
