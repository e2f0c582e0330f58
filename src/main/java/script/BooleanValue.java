/*
 * Wraps a Java boolean as a script value: true converts to the number 1 and false to 0, and each
 * prints as "true" or "false".
 */
package script;

public final class BooleanValue extends Value {
    public final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    @Override
    public Double toNumber() {
        return value ? 1.0 : 0.0;
    }

    @Override
    public String toStringValue() {
        return String.valueOf(value);
    }

    @Override
    public Boolean toBoolean() {
        return value;
    }
}
