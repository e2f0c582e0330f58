// Stands in for AndroidX LifecycleRegistry (served only as an AAR): the owner's current state.
package androidx.lifecycle;

public class LifecycleRegistry extends Lifecycle {
    private State state = State.INITIALIZED;

    public void setCurrentState(State state) {
        this.state = state;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        throw new UnsupportedOperationException("no observers in this stand-in");
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
    }
}
