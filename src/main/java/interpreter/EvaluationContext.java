package interpreter;

import java.util.HashMap;
import java.util.Map;

import script.Value;

/**
 * The variables of a script run. Operators hand it their arguments to resolve, declare and look
 * up names, and assign to declared ones.
 */
public final class EvaluationContext {
    // Names declared with CONST, marked true: assigning to them is refused.
    public final Map<String, Boolean> variables = new HashMap<>();
    private final Map<String, Value> values = new HashMap<>();

    // Arguments reach the operators already evaluated, so each resolves to itself.
    public Value resolve(Value value) {
        return value;
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    public void declare(String name, Value value) {
        values.put(name, value);
    }

    public void assign(String name, Value value) {
        if (Boolean.TRUE.equals(variables.get(name))) {
            throw new IllegalStateException(String.format("Assignment to constant %s", name));
        }
        values.put(name, value);
    }

    public Value lookup(String name) {
        Value value = values.get(name);
        if (value == null) {
            throw new IllegalArgumentException(String.format("%s is not defined", name));
        }
        return value;
    }
}
