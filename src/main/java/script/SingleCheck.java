package script;

import javax.inject.Provider;

/**
 * Asks its provider once, on the first get, and hands out that instance from then on.
 */
public final class SingleCheck<T> implements Provider<T> {
    private final Provider<T> provider;
    private volatile T instance;

    public SingleCheck(Provider<T> provider) {
        this.provider = provider;
    }

    @Override
    public T get() {
        T local = instance;
        if (local == null) {
            local = provider.get();
            instance = local;
        }
        return local;
    }
}
