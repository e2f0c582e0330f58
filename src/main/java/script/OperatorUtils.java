/*
 * Static helpers shared by operator code: looking an operator up by name, checking argument
 * counts, and JavaScript's integer conversions, strict equality and integer test.
 */
package script;

import java.util.List;

public final class OperatorUtils {
    private OperatorUtils() {
    }

    // Throws IllegalArgumentException for a name that is no operator.
    public static Operator fromName(String name) {
        return Operator.valueOf(name);
    }

    public static void checkArgCount(String name, int count, List<Value> args) {
        // Any count other than the exact one throws, and the message names the operation, the
        // required count and the count found.
        if (args.size() != count) {
            throw new IllegalArgumentException(String.format(
                    "%s operation requires %s parameters found %s", name, count, args.size()));
        }
    }

    public static void checkArgCountAtLeast(String name, int count, List<Value> args) {
        if (args.size() < count) {
            throw new IllegalArgumentException(String.format(
                    "%s operation requires at least %s parameters found %s", name, count, args.size()));
        }
    }

    // JavaScript's ToInt32: NaN and the infinities give 0, others are truncated modulo 2^32.
    public static int toInt32(Double number) {
        double d = number.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return 0;
        }
        // Truncating toward zero and then taking the remainder modulo 2^32 keeps the value within
        // ±2^32, so the long cast is exact and the int cast keeps the low 32 bits: 4294967297.7
        // truncates to 4294967297 and gives 1, while 2147483648 wraps to -2147483648.
        return (int) (long) ((d < 0 ? Math.ceil(d) : Math.floor(d)) % 4294967296.0);
    }

    // JavaScript's ToUint32, as a long from 0 to 2^32 - 1.
    public static long toUint32(Double number) {
        // Masking with 0xFFFFFFFF reads the signed result as unsigned, so -1 becomes 4294967295.
        return toInt32(number) & 0xFFFFFFFFL;
    }

    // JavaScript's ===: values of different types are never equal, objects only to themselves.
    public static boolean strictEquals(Value left, Value right) {
        // Comparing runtime classes first makes a number and a string with the same text unequal,
        // and the same holds for objects of two different ObjectValue subclasses.
        if (!left.getClass().equals(right.getClass())) {
            return false;
        }
        // Two undefineds or two nulls are equal, whichever instances they are.
        if ((left instanceof UndefinedValue) || (left instanceof NullValue)) {
            return true;
        } else if (left instanceof NumberValue) {
            // Primitive double comparison keeps NaN unequal to itself and 0.0 equal to -0.0, as
            // === does.
            return left.toNumber().doubleValue() == right.toNumber().doubleValue();
        } else if ((left instanceof StringValue) || (left instanceof BooleanValue)) {
            return left.toStringValue().equals(right.toStringValue());
        }
        // Objects and any other subclass are equal only by identity.
        return left == right;
    }

    public static boolean isInteger(Value value) {
        if (!(value instanceof NumberValue)) {
            return false;
        }
        double d = value.toNumber().doubleValue();
        // NaN fails because it equals nothing, and the infinities are excluded because floor
        // leaves them unchanged; 2.0 passes and 2.5 does not.
        return !Double.isInfinite(d) && d == Math.floor(d);
    }
}
