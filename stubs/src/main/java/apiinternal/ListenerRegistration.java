// Stands in for Google Play services' listener registration.
package apiinternal;

public class ListenerRegistration {
    public final RegistrationBuilder<?, ?> builder;

    public ListenerRegistration(RegistrationBuilder<?, ?> builder, ListenerHolder<?> holder, Object features, boolean autoResolve, int methodKey) {
        this.builder = builder;
    }
}
