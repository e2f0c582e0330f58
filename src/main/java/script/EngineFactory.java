package script;

import javax.inject.Provider;

// Makes a new Engine on each get.
public final class EngineFactory implements Provider<Engine> {
    @Override
    public Engine get() {
        return new Engine();
    }
}
