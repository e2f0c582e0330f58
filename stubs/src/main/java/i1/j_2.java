// Stands in for FirebaseUI's IdpResponse: the provider and e-mail of a sign-in.
package i1;

import java.io.Serializable;

public class j_2 implements Serializable {
    public final String providerId;
    public final String email;

    public j_2(String providerId, String email) {
        this.providerId = providerId;
        this.email = email;
    }
}
