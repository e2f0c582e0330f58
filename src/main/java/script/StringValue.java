package script;

public final class StringValue extends Value {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }

    // A blank string is 0; a decimal literal is its value; anything else is NaN.
    @Override
    public Double toNumber() {
        String s = value.trim();
        if (s.isEmpty()) {
            return 0.0;
        }
        if (!s.matches("[+-]?(Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)")) {
            return Double.NaN;
        }
        return Double.valueOf(s);
    }

    @Override
    public String toStringValue() {
        return value;
    }

    @Override
    public Boolean toBoolean() {
        return !value.isEmpty();
    }
}
