/*
 * Passes a Provider straight through, returning the very instance it was given.
 */
package script;

import javax.inject.Provider;

public final class Providers {
    private Providers() {
    }

    public static <T> Provider<T> wrap(Provider<T> provider) {
        return provider;
    }
}
