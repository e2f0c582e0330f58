package script;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object: properties by name. Compared with a number or a string it is turned into its
 * string form.
 */
public abstract class ObjectValue extends Value {
    private final Map<String, Value> properties = new LinkedHashMap<>();

    public Value get(String key) {
        Value value = properties.get(key);
        return value == null ? Value.UNDEFINED : value;
    }

    public void set(String key, Value value) {
        properties.put(key, value);
    }

    @Override
    public Double toNumber() {
        return new StringValue(toStringValue()).toNumber();
    }

    @Override
    public Boolean toBoolean() {
        return true;
    }
}
