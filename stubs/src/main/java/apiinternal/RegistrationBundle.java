// Stands in for Google Play services' pair of a listener's registration and unregistration.
package apiinternal;

public class RegistrationBundle {
    public final ListenerRegistration registration;
    public final ListenerUnregistration unregistration;

    public RegistrationBundle(ListenerRegistration registration, ListenerUnregistration unregistration, RegistrationCallback callback) {
        this.registration = registration;
        this.unregistration = unregistration;
    }
}
