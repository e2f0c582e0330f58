// Stands in for FirebaseUI's last sign-out step: signs the user out of Firebase Auth.
package com.firebase.ui.auth;

import com.google.firebase.auth.FirebaseAuth;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class SignOutContinuation implements Continuation<Void, Void> {
    public SignOutContinuation(AuthUI authUI) {
    }

    @Override
    public Void then(Task<Void> task) throws Exception {
        FirebaseAuth.getInstance().signOut();
        if (task.getException() != null) {
            throw task.getException();
        }
        return null;
    }
}
