/*
 * Wraps a Double as a script number with JavaScript's string form, and a boolean form that is
 * false only for zero and NaN.
 */
package script;

public final class NumberValue extends Value {
    public final Double value;

    public NumberValue(Double value) {
        this.value = value;
    }

    @Override
    public Double toNumber() {
        return value;
    }

    // Whole numbers print without a fraction, as in JavaScript: 3, not 3.0.
    @Override
    public String toStringValue() {
        double d = value.doubleValue();
        // An integral double below 1e21 prints every digit with no exponent, so 1e20 gives
        // 100000000000000000000 and -0.0 gives "0"; fractions, NaN, infinities and larger values
        // fall through to Double.toString.
        if (d == Math.rint(d) && Math.abs(d) < 1e21) {
            return new java.math.BigDecimal(d).toPlainString();
        }
        return Double.toString(d);
    }

    @Override
    public Boolean toBoolean() {
        double d = value.doubleValue();
        return !Double.isNaN(d) && d != 0;
    }
}
