// Stands in for Firebase Auth: holds the user that the sign-in screen stand-in signed in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** The signed-in user, or null. */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes this user the signed-in one. */
    public void updateCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }
}
