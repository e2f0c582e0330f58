/*
 * Script undefined: it converts to the number NaN, prints as "undefined" and is falsy.
 */
package script;

// JavaScript's undefined; Value.UNDEFINED is the one instance.
public final class UndefinedValue extends Value {
    UndefinedValue() {
    }

    @Override
    public Double toNumber() {
        return Double.NaN;
    }

    @Override
    public String toStringValue() {
        return "undefined";
    }

    @Override
    public Boolean toBoolean() {
        return false;
    }
}
