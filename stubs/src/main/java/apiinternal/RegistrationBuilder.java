// Stands in for Google Play services' builder of a listener registration: its register and unregister calls.
package apiinternal;

public class RegistrationBuilder<A, L> {
    public Runnable register;
    public Runnable unregister;
    public ListenerHolder<L> holder;
    public int methodKey;
}
