// Stands in for FirebaseUI's IdpResponse: the provider and e-mail of a sign-in.
package com.firebase.ui.auth;

import java.io.Serializable;

public class IdpResponse implements Serializable {
    public final String providerId;
    public final String email;

    public IdpResponse(String providerId, String email) {
        this.providerId = providerId;
        this.email = email;
    }
}
