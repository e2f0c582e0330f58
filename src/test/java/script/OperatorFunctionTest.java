/*
 * Checks the script operators through OperatorFunction, which takes a group number and evaluates
 * an operator by name on a list of values. The tests show group 0 doing bitwise work, 1
 * comparisons, 2 arithmetic and 3 variables and objects, with group 4 also holding BITWISE_XOR; a
 * name outside the chosen group is refused. Every call shares one EvaluationContext, so a variable
 * declared in one call is readable in the next.
 */
package script;

import org.junit.Test;

import java.util.Arrays;

import interpreter.EvaluationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class OperatorFunctionTest {
    private final EvaluationContext ctx = new EvaluationContext();

    static Value n(double d) {
        return new NumberValue(d);
    }

    static Value s(String string) {
        return new StringValue(string);
    }

    /**
     * Builds a fresh OperatorFunction for each call; only ctx carries state from one call to the
     * next.
     */
    Value eval(int kind, String name, Value... args) {
        return new OperatorFunction(kind).evaluate(name, ctx, Arrays.asList(args));
    }

    String text(int kind, String name, Value... args) {
        return eval(kind, name, args).toStringValue();
    }

    @Test
    public void arithmeticAddsNumbersAndJoinsStrings() {
        assertEquals("3", text(2, "ADD", n(1), n(2)));
        // A string on either side turns ADD into joining: 1 and "2" give "12", and an array joins
        // as its elements with commas, so [1,2] and "x" give "1,2x".
        assertEquals("12", text(2, "ADD", n(1), s("2")));
        assertEquals("1,2x", text(2, "ADD", eval(3, "CREATE_ARRAY", n(1), n(2)), s("x")));
        // undefined converts to NaN, so 1 + undefined is NaN.
        assertEquals("NaN", text(2, "ADD", n(1), Value.UNDEFINED));
        assertEquals("-1", text(2, "SUBTRACT", s("2"), n(3)));
        assertEquals("7.5", text(2, "MULTIPLY", n(2.5), n(3)));
        assertEquals("Infinity", text(2, "DIVIDE", n(1), n(0)));
        // The remainder keeps the dividend's sign: -7 % 2 is -1, not 1.
        assertEquals("-1", text(2, "MODULUS", n(-7), n(2)));
        // The string is trimmed before it converts, so " 5 " negates to -5.
        assertEquals("-5", text(2, "NEGATE", s(" 5 ")));
    }

    @Test
    public void comparisonsOrderStringsAsTextAndNumbersAsNumbers() {
        // Two strings compare character by character, so "10" < "9" because '1' sorts before '9';
        // with a number on one side, "9" becomes 9 and 10 < 9 is false.
        assertSame(Value.TRUE, eval(1, "LESS_THAN", s("10"), s("9")));
        assertSame(Value.FALSE, eval(1, "LESS_THAN", n(10), s("9")));
        assertSame(Value.TRUE, eval(1, "GREATER_THAN_EQUALS", n(2), n(2)));
        assertSame(Value.FALSE, eval(1, "LESS_THAN_EQUALS", n(1), s("a")));
        // 0 and -0.0 are equal as numbers, so neither is greater.
        assertSame(Value.FALSE, eval(1, "GREATER_THAN", n(0), n(-0.0)));
    }

    @Test
    public void looseEqualityConvertsAcrossTypesAndStrictEqualityDoesNot() {
        Value array = eval(3, "CREATE_ARRAY", n(1), n(2));
        // Each pair is equal only after conversion, so loose equality holds and both strict forms
        // reject it.
        Value[][] looseOnly = {{n(1), s("1")}, {Value.NULL, Value.UNDEFINED}, {Value.TRUE, n(1)},
                {array, s("1,2")}};
        for (Value[] pair : looseOnly) {
            assertSame(Value.TRUE, eval(1, "EQUALS", pair));
            assertSame(Value.FALSE, eval(1, "IDENTITY_EQUALS", pair));
            assertSame(Value.TRUE, eval(1, "IDENTITY_NOT_EQUALS", pair));
        }
        // NaN equals nothing, itself included; null loosely equals only undefined, so null != 0;
        // and two arrays with the same elements are still different objects.
        assertSame(Value.FALSE, eval(1, "EQUALS", n(Double.NaN), n(Double.NaN)));
        assertSame(Value.TRUE, eval(1, "NOT_EQUALS", Value.NULL, n(0)));
        assertSame(Value.FALSE, eval(1, "EQUALS", array, eval(3, "CREATE_ARRAY", n(1), n(2))));
        assertSame(Value.TRUE, eval(1, "IDENTITY_EQUALS", array, array));
    }

    @Test
    public void bitwiseWorksOnThirtyTwoBitIntegersForEveryKindThatRegistersIt() {
        // Operands are cut to 32-bit integers: -1 >>> 0 reads the same bits unsigned as
        // 4294967295, a shift count of 33 keeps only its low five bits so 1 << 33 is 2, ~5.9
        // truncates to ~5 = -6, and 4294967297 wraps to 1 before the AND.
        assertEquals("4294967295", text(0, "BITWISE_UNSIGNED_RIGHT_SHIFT", n(-1), n(0)));
        assertEquals("-1", text(0, "BITWISE_RIGHT_SHIFT", n(-2), n(1)));
        assertEquals("2", text(0, "BITWISE_LEFT_SHIFT", n(1), n(33)));
        assertEquals("-6", text(0, "BITWISE_NOT", n(5.9)));
        assertEquals("1", text(0, "BITWISE_AND", n(4294967297.0), n(3)));
        assertEquals("7", text(0, "BITWISE_OR", n(5), s("3")));
        // Group 4 registers BITWISE_XOR as its seventh operator and evaluates it as group 0 would,
        // 5 ^ 3 being 6.
        OperatorFunction other = new OperatorFunction(4);
        assertEquals(Operator.BITWISE_XOR, other.operators.get(6));
        assertEquals("6", other.evaluate("BITWISE_XOR", ctx, Arrays.asList(n(5), n(3))).toStringValue());
    }

    @Test
    public void variablesAndObjectsAreDeclaredAssignedAndRead() {
        // VAR leaves the name undefined, ASSIGN returns the value it stores, and CONST binds k to
        // "v", so k + x joins to "v2".
        eval(3, "VAR", s("x"));
        assertSame(Value.UNDEFINED, eval(3, "GET", s("x")));
        assertEquals("2", text(3, "ASSIGN", s("x"), n(2)));
        eval(3, "CONST", s("k"), s("v"));
        assertEquals("v2", text(2, "ADD", eval(3, "GET", s("k")), eval(3, "GET", s("x"))));

        Value object = eval(3, "CREATE_OBJECT", s("a"), n(1));
        eval(3, "SET_PROPERTY", object, s("b"), s("z"));
        assertEquals("z", text(3, "GET_PROPERTY", object, s("b")));
        assertSame(Value.UNDEFINED, eval(3, "GET_PROPERTY", object, s("c")));
        Value array = eval(3, "CREATE_ARRAY", s("p"));
        // Setting index 2 on a one-element array leaves index 1 empty, which prints as nothing
        // between commas and raises length to 3.
        eval(3, "SET_PROPERTY", array, n(2), s("r"));
        assertEquals("p,,r", array.toStringValue());
        assertEquals("3", text(3, "GET_PROPERTY", array, s("length")));
        assertEquals("b", text(3, "GET_INDEX", s("abc"), n(1)));
        // A negative index falls outside the string and reads as undefined.
        assertSame(Value.UNDEFINED, eval(3, "GET_INDEX", s("abc"), n(-1)));
        assertEquals("3", text(3, "GET_PROPERTY", s("abc"), s("length")));
        // NULL's type is "object", and EXPRESSION_LIST yields its last value, a number here.
        assertEquals("object", text(3, "TYPEOF", eval(3, "NULL")));
        assertEquals("number", text(3, "TYPEOF", eval(3, "EXPRESSION_LIST", s("a"), n(1))));
    }

    @Test
    public void namesOutsideTheGroupUnknownNamesAndConstantsAreRefused() {
        // A known name in the wrong group and an unknown name both throw IllegalArgumentException.
        String[][] refused = {{"2", "EQUALS"}, {"1", "ADD"}, {"3", "NO_SUCH_OPERATOR"}};
        for (String[] call : refused) {
            try {
                eval(Integer.parseInt(call[0]), call[1], n(1), n(1));
                fail(call[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Reassigning a constant throws IllegalStateException, while assigning a name never
        // declared throws IllegalArgumentException.
        eval(3, "CONST", s("k"), n(1));
        try {
            eval(3, "ASSIGN", s("k"), n(2));
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            eval(3, "ASSIGN", s("undeclared"), n(2));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theSupplierHandsOutOneEngine() {
        // Two calls on the shared supplier must give the very same object.
        assertSame(ResultSupplier.instance.get(), ResultSupplier.instance.get());
    }
}
