// Stands in for Google Play services' message that carries a registration task to the API manager's handler.
package apiinternal;

public class RegistrationMessage {
    public final RegistrationTask task;

    public RegistrationMessage(RegistrationTask task, int counter, GoogleApi client) {
        this.task = task;
    }
}
