package script;

// JavaScript's null; Value.NULL is the one instance.
public final class NullValue extends Value {
    NullValue() {
    }

    @Override
    public Double toNumber() {
        return 0.0;
    }

    @Override
    public String toStringValue() {
        return "null";
    }

    @Override
    public Boolean toBoolean() {
        return false;
    }
}
