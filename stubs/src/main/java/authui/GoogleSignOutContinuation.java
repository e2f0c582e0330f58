// Stands in for FirebaseUI's step after Google sign-out: a failed Google sign-out does not stop the sign-out.
package authui;

import tasks.Task;

public class GoogleSignOutContinuation implements z3.a_2<Void, Void> {
    public GoogleSignOutContinuation(AuthManager authManager) {
    }

    @Override
    public Void i(Task<Void> task) {
        return null;
    }
}
