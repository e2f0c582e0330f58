// Stands in for Google Play services' callback of a listener registration.
package apiinternal;

public final class RegistrationCallback {
    public static final RegistrationCallback INSTANCE = new RegistrationCallback();
}
