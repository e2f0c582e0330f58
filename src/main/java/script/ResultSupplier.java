/*
 * Supplies Engine objects through a shared static instance: the constructor wraps a new
 * EngineFactory in SingleCheck and then in Providers.wrap, and get passes each call to that
 * provider.
 */
package script;

import javax.inject.Provider;

public final class ResultSupplier implements Provider<Engine> {
    public static final ResultSupplier instance = new ResultSupplier();
    public final Provider<Engine> provider;

    public ResultSupplier() {
        EngineFactory engineFactory = new EngineFactory();
        this.provider = Providers.wrap(new SingleCheck<>(engineFactory));
    }

    @Override
    public final Engine get() {
        return this.provider.get();
    }
}
