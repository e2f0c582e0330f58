// Stands in for FirebaseUI's step after Google sign-out: a failed Google sign-out does not stop the sign-out.
package com.firebase.ui.auth;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class GoogleSignOutContinuation implements Continuation<Void, Void> {
    public GoogleSignOutContinuation(AuthUI authUI) {
    }

    @Override
    public Void then(Task<Void> task) {
        return null;
    }
}
