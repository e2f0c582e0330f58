// Stands in for Firebase Auth's signed-in user: display name (Q0), e-mail (R0) and uid (X0), as the app's code calls them.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String displayName;
    private final String email;
    private final String uid;

    public FirebaseUser(String displayName, String email, String uid) {
        this.displayName = displayName;
        this.email = email;
        this.uid = uid;
    }

    public String Q0() {
        return displayName;
    }

    public String R0() {
        return email;
    }

    public String X0() {
        return uid;
    }
}
