// Stands in for Google Play services' listener unregistration.
package apiinternal;

public class ListenerUnregistration {
    public final RegistrationBuilder<?, ?> builder;

    public ListenerUnregistration(RegistrationBuilder<?, ?> builder, ListenerHolder.ListenerKey key) {
        this.builder = builder;
    }
}
