package script;

import java.util.ArrayList;
import java.util.List;

/**
 * An array: elements by index (unset ones are undefined) and a length; its string form joins
 * the elements with commas, null and undefined as empty.
 */
public final class ArrayValue extends ObjectValue {
    public final List<Value> elements = new ArrayList<>();

    public Value get(int index) {
        Value value = index >= 0 && index < elements.size() ? elements.get(index) : null;
        return value == null ? Value.UNDEFINED : value;
    }

    public void set(int index, Value value) {
        while (elements.size() <= index) {
            elements.add(null);
        }
        elements.set(index, value);
    }

    @Override
    public Value get(String key) {
        return "length".equals(key) ? new NumberValue((double) elements.size()) : super.get(key);
    }

    @Override
    public String toStringValue() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            Value value = elements.get(i);
            if (i > 0) {
                sb.append(',');
            }
            if (value != null && value != Value.UNDEFINED && value != Value.NULL) {
                sb.append(value.toStringValue());
            }
        }
        return sb.toString();
    }
}
