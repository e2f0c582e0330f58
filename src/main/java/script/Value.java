package script;

/**
 * A value of the script runtime, with JavaScript's conversions to a number, a string and a
 * boolean.
 */
public abstract class Value {
    public static final Value TRUE = new BooleanValue(true);
    public static final Value FALSE = new BooleanValue(false);
    public static final Value UNDEFINED = new UndefinedValue();
    public static final Value NULL = new NullValue();

    public abstract Double toNumber();

    public abstract String toStringValue();

    public abstract Boolean toBoolean();
}
