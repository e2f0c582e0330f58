/*
 * Evaluates the script language's built-in operators, one group per instance chosen by kind:
 * comparison, arithmetic, variable and value construction, or bitwise. The constructor adds that
 * group's operators to the inherited operators list, and evaluate dispatches first on kind and
 * then on the operator parsed from its name. Each case checks its argument count, resolves the
 * argument expressions through the EvaluationContext from left to right and wraps the result in a
 * Value. The public static looselyEquals, lessThan and lessThanOrEqual helpers hold the loose
 * comparison rules the comparison group uses, converting between number, string, boolean and
 * object values before comparing.
 */
package script;

import java.util.List;
import interpreter.EvaluationContext;

public final class OperatorFunction extends BaseOperators {

    /**
     * Selects the group evaluate dispatches on: 1 comparison, 2 arithmetic, 3 the variable and
     * value operators, and any other value bitwise, the group the constructor registers for it.
     */
    public final int kind;

    // Registers the operators handled by this instance; any kind other than 1, 2 or 3 handles the bitwise group.
    public OperatorFunction(int kind) {
        this.kind = kind;
        // Each group adds its operators to the list inherited from BaseOperators; case 1 ends with
        // break and the others with return, and both end the constructor.
        switch (kind) {
            case 1:
                operators.add(Operator.EQUALS);
                operators.add(Operator.GREATER_THAN);
                operators.add(Operator.GREATER_THAN_EQUALS);
                operators.add(Operator.IDENTITY_EQUALS);
                operators.add(Operator.IDENTITY_NOT_EQUALS);
                operators.add(Operator.LESS_THAN);
                operators.add(Operator.LESS_THAN_EQUALS);
                operators.add(Operator.NOT_EQUALS);
                break;
            case 2:
                operators.add(Operator.ADD);
                operators.add(Operator.DIVIDE);
                operators.add(Operator.MODULUS);
                operators.add(Operator.MULTIPLY);
                operators.add(Operator.NEGATE);
                operators.add(Operator.POST_DECREMENT);
                operators.add(Operator.POST_INCREMENT);
                operators.add(Operator.PRE_DECREMENT);
                operators.add(Operator.PRE_INCREMENT);
                operators.add(Operator.SUBTRACT);
                return;
            case 3:
                operators.add(Operator.ASSIGN);
                operators.add(Operator.CONST);
                operators.add(Operator.CREATE_ARRAY);
                operators.add(Operator.CREATE_OBJECT);
                operators.add(Operator.EXPRESSION_LIST);
                operators.add(Operator.GET);
                operators.add(Operator.GET_INDEX);
                operators.add(Operator.GET_PROPERTY);
                operators.add(Operator.NULL);
                operators.add(Operator.SET_PROPERTY);
                operators.add(Operator.TYPEOF);
                operators.add(Operator.UNDEFINED);
                operators.add(Operator.VAR);
                return;
            default:
                operators.add(Operator.BITWISE_AND);
                operators.add(Operator.BITWISE_LEFT_SHIFT);
                operators.add(Operator.BITWISE_NOT);
                operators.add(Operator.BITWISE_OR);
                operators.add(Operator.BITWISE_RIGHT_SHIFT);
                operators.add(Operator.BITWISE_UNSIGNED_RIGHT_SHIFT);
                operators.add(Operator.BITWISE_XOR);
                return;
        }
    }

    /**
     * Operands of the same class compare directly, undefined and null equal each other, and mixed
     * types are converted and compared again by recursion. Booleans become numbers, a string
     * meeting a number becomes a number, and an object meeting a number or string becomes a
     * string. For true against a string, the boolean turns into a NumberValue, the
     * number-versus-string rule then turns the string into a number, and the two doubles are
     * compared. Any pair these rules do not cover is unequal.
     */
    public static boolean looselyEquals(Value left, Value right) {
        if (left.getClass().equals(right.getClass())) {
            if ((left instanceof UndefinedValue) || (left instanceof NullValue)) {
                return true;
            } else if (left instanceof NumberValue) {
                // NaN is never equal, not even to itself, while double == treats 0.0 and -0.0 as
                // equal.
                return !Double.isNaN(left.toNumber().doubleValue()) && !Double.isNaN(right.toNumber().doubleValue()) && left.toNumber().doubleValue() == right.toNumber().doubleValue();
            } else if (left instanceof StringValue) {
                return left.toStringValue().equals(right.toStringValue());
            } else if (left instanceof BooleanValue) {
                return left.toBoolean().equals(right.toBoolean());
            } else {
                // Other same-class values, such as objects, are equal only when they are the same
                // instance.
                return left == right;
            }
        } else if (((left instanceof UndefinedValue) || (left instanceof NullValue)) && ((right instanceof UndefinedValue) || (right instanceof NullValue))) {
            return true;
        } else {
            boolean leftNumber = left instanceof NumberValue;
            if (leftNumber && (right instanceof StringValue)) {
                return looselyEquals(left, new NumberValue(right.toNumber()));
            }
            boolean leftString = left instanceof StringValue;
            if (leftString && (right instanceof NumberValue)) {
                return looselyEquals(new NumberValue(left.toNumber()), right);
            } else if (left instanceof BooleanValue) {
                return looselyEquals(new NumberValue(left.toNumber()), right);
            } else {
                if (right instanceof BooleanValue) {
                    return looselyEquals(left, new NumberValue(right.toNumber()));
                } else if ((leftNumber || leftString) && (right instanceof ObjectValue)) {
                    // The object's string form is compared against the number or string, and that
                    // comparison may in turn convert the string to a number.
                    StringValue string = new StringValue(right.toStringValue());
                    try {
                        return looselyEquals(left, string);
                    } catch (Throwable th) {
                        throw th;
                    }
                } else if ((left instanceof ObjectValue) && ((right instanceof StringValue) || (right instanceof NumberValue))) {
                    return looselyEquals(new StringValue(left.toStringValue()), right);
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Objects are first replaced by their string form. Two strings compare by char values through
     * String.compareTo, and any other pair is converted to doubles: "10" < "9" is true as strings,
     * while 10 < 9 as numbers is false. A NaN on either side makes the result false.
     */
    public static boolean lessThan(Value left, Value right) {
        if (left instanceof ObjectValue) {
            left = new StringValue(left.toStringValue());
        }
        if (right instanceof ObjectValue) {
            right = new StringValue(right.toStringValue());
        }
        if ((left instanceof StringValue) && (right instanceof StringValue)) {
            return left.toStringValue().compareTo(right.toStringValue()) < 0;
        }
        double leftNumber = left.toNumber().doubleValue();
        double rightNumber = right.toNumber().doubleValue();
        if (Double.isNaN(leftNumber) || Double.isNaN(rightNumber)) {
            return false;
        } else if ((leftNumber == 0.0d && rightNumber == 0.0d) || (leftNumber == 0.0d && rightNumber == 0.0d)) {
            return false;
        } else {
            if (Double.compare(leftNumber, rightNumber) < 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Computed as not (right < left) after the same object-to-string conversion, so 2 <= 2 is true
     * because 2 < 2 is false. The NaN check comes first because lessThan also returns false for
     * NaN, and negating that would otherwise make NaN <= x true. The check is skipped when both
     * sides are strings, which compare as text.
     */
    public static boolean lessThanOrEqual(Value left, Value right) {
        if (left instanceof ObjectValue) {
            left = new StringValue(left.toStringValue());
        }
        if (right instanceof ObjectValue) {
            right = new StringValue(right.toStringValue());
        }
        if (!(left instanceof StringValue) || !(right instanceof StringValue)) {
            if (Double.isNaN(left.toNumber().doubleValue()) || Double.isNaN(right.toNumber().doubleValue())) {
                return false;
            }
        }
        if (lessThan(right, left)) {
            return false;
        }
        return true;
    }

    /**
     * Dispatches on kind before parsing the operator from name, so a name that belongs to another
     * group reaches a default branch and throws the exception that unsupported builds.
     */
    @Override
    public final Value evaluate(String name, EvaluationContext ctx, List<Value> args) {
        boolean answer;
        switch (this.kind) {
            // Although this default label comes first, it matches only kinds other than 1, 2 and
            // 3; every inner branch returns or throws, so control never falls through into case 1.
            default:
                switch (OperatorUtils.fromName(name)) {
                    case BITWISE_AND:
                        OperatorUtils.checkArgCount("BITWISE_AND", 2, args);
                        // Both operands go through toInt32 before the Java int operation, and the
                        // int result is widened back to a double for the NumberValue.
                        return new NumberValue(Double.valueOf((double) (OperatorUtils.toInt32(ctx.resolve(args.get(0)).toNumber()) & OperatorUtils.toInt32(ctx.resolve(args.get(1)).toNumber()))));
                    case BITWISE_LEFT_SHIFT:
                        OperatorUtils.checkArgCount("BITWISE_LEFT_SHIFT", 2, args);
                        // The shift count is read with toUint32 and masked with & 31, so only its
                        // low five bits count: a shift by 33 shifts by 1.
                        return new NumberValue(Double.valueOf((double) (OperatorUtils.toInt32(ctx.resolve(args.get(0)).toNumber()) << ((int) (OperatorUtils.toUint32(ctx.resolve(args.get(1)).toNumber()) & 31)))));
                    case BITWISE_NOT:
                        OperatorUtils.checkArgCount("BITWISE_NOT", 1, args);
                        return new NumberValue(Double.valueOf((double) (~OperatorUtils.toInt32(ctx.resolve(args.get(0)).toNumber()))));
                    case BITWISE_OR:
                        OperatorUtils.checkArgCount("BITWISE_OR", 2, args);
                        return new NumberValue(Double.valueOf((double) (OperatorUtils.toInt32(ctx.resolve(args.get(0)).toNumber()) | OperatorUtils.toInt32(ctx.resolve(args.get(1)).toNumber()))));
                    case BITWISE_RIGHT_SHIFT:
                        OperatorUtils.checkArgCount("BITWISE_RIGHT_SHIFT", 2, args);
                        return new NumberValue(Double.valueOf((double) (OperatorUtils.toInt32(ctx.resolve(args.get(0)).toNumber()) >> ((int) (OperatorUtils.toUint32(ctx.resolve(args.get(1)).toNumber()) & 31)))));
                    case BITWISE_UNSIGNED_RIGHT_SHIFT:
                        OperatorUtils.checkArgCount("BITWISE_UNSIGNED_RIGHT_SHIFT", 2, args);
                        // The left operand is read through toUint32 rather than toInt32, so the
                        // value being shifted is treated as unsigned.
                        return new NumberValue(Double.valueOf((double) (OperatorUtils.toUint32(ctx.resolve(args.get(0)).toNumber()) >>> ((int) (OperatorUtils.toUint32(ctx.resolve(args.get(1)).toNumber()) & 31)))));
                    case BITWISE_XOR:
                        OperatorUtils.checkArgCount("BITWISE_XOR", 2, args);
                        return new NumberValue(Double.valueOf((double) (OperatorUtils.toInt32(ctx.resolve(args.get(0)).toNumber()) ^ OperatorUtils.toInt32(ctx.resolve(args.get(1)).toNumber()))));
                    default:
                        throw unsupported(name);
                }
            case 1:
                // The error message names the parsed operator; both operands are resolved once,
                // left before right, before the comparison switch.
                OperatorUtils.checkArgCount(OperatorUtils.fromName(name).name(), 2, args);
                Value left2 = ctx.resolve(args.get(0));
                Value right2 = ctx.resolve(args.get(1));
                switch (OperatorUtils.fromName(name)) {
                    case EQUALS:
                        answer = looselyEquals(left2, right2);
                        break;
                    case GREATER_THAN:
                        // a > b is evaluated as b < a, and a >= b below as b <= a, so only the two
                        // less-than helpers hold the ordering rules.
                        answer = lessThan(right2, left2);
                        break;
                    case GREATER_THAN_EQUALS:
                        answer = lessThanOrEqual(right2, left2);
                        break;
                    case IDENTITY_EQUALS:
                        answer = OperatorUtils.strictEquals(left2, right2);
                        break;
                    case IDENTITY_NOT_EQUALS:
                        answer = !OperatorUtils.strictEquals(left2, right2);
                        break;
                    case NOT_EQUALS:
                        answer = !looselyEquals(left2, right2);
                        break;
                    case LESS_THAN:
                        answer = lessThan(left2, right2);
                        break;
                    case LESS_THAN_EQUALS:
                        answer = lessThanOrEqual(left2, right2);
                        break;
                    default:
                        throw unsupported(name);
                }
                // Results are the shared Value.TRUE and Value.FALSE constants, not new boolean
                // values.
                return answer ? Value.TRUE : Value.FALSE;
            case 2:
                switch (OperatorUtils.fromName(name)) {
                    case ADD:
                        OperatorUtils.checkArgCount("ADD", 2, args);
                        Value left = ctx.resolve(args.get(0));
                        Value right = ctx.resolve(args.get(1));
                        // Numeric addition happens only when neither side is an object or string;
                        // otherwise both sides are joined as strings, so "a" + "b" gives "ab", and
                        // an object on either side also forces concatenation.
                        if (!((left instanceof ObjectValue) || (left instanceof StringValue) || (right instanceof ObjectValue) || (right instanceof StringValue))) {
                            return new NumberValue(Double.valueOf(left.toNumber().doubleValue() + right.toNumber().doubleValue()));
                        }
                        String valueOf = String.valueOf(left.toStringValue());
                        String valueOf2 = String.valueOf(right.toStringValue());
                        // When the right string is empty, the result is a copy of the left string.
                        return new StringValue(valueOf2.length() != 0 ? valueOf.concat(valueOf2) : new String(valueOf));

                    case DIVIDE:
                        OperatorUtils.checkArgCount("DIVIDE", 2, args);
                        // Double division, so a zero divisor yields Infinity or NaN rather than an
                        // exception.
                        return new NumberValue(Double.valueOf(ctx.resolve(args.get(0)).toNumber().doubleValue() / ctx.resolve(args.get(1)).toNumber().doubleValue()));

                    case MODULUS:
                        OperatorUtils.checkArgCount("MODULUS", 2, args);
                        // Java's double remainder keeps the sign of the dividend and gives NaN for
                        // a zero divisor: -7 % 3 is -1.
                        return new NumberValue(Double.valueOf(ctx.resolve(args.get(0)).toNumber().doubleValue() % ctx.resolve(args.get(1)).toNumber().doubleValue()));

                    case MULTIPLY:
                        OperatorUtils.checkArgCount("MULTIPLY", 2, args);
                        return new NumberValue(Double.valueOf(ctx.resolve(args.get(0)).toNumber().doubleValue() * ctx.resolve(args.get(1)).toNumber().doubleValue()));

                    case NEGATE:
                        OperatorUtils.checkArgCount("NEGATE", 1, args);
                        return new NumberValue(Double.valueOf(-ctx.resolve(args.get(0)).toNumber().doubleValue()));

                    case SUBTRACT:
                        OperatorUtils.checkArgCount("SUBTRACT", 2, args);
                        // The left operand is resolved before the right one, and the difference is
                        // formed as the negated right value plus the left: 5 - 3 becomes -3 + 5 =
                        // 2.
                        Value lhs = ctx.resolve(args.get(0));
                        Double negate = -ctx.resolve(args.get(1)).toNumber();
                        return new NumberValue(Double.valueOf((negate == null ? Double.valueOf(Double.NaN) : negate).doubleValue() + lhs.toNumber().doubleValue()));

                    case POST_DECREMENT:
                    case POST_INCREMENT:
                        // Postfix forms take two arguments: the first is resolved and returned,
                        // and the second is resolved afterwards with its result dropped, so the
                        // returned value is the one taken before the second argument runs.
                        OperatorUtils.checkArgCount(name, 2, args);
                        Value operand = ctx.resolve(args.get(0));
                        ctx.resolve(args.get(1));
                        return operand;
                    case PRE_DECREMENT:
                    case PRE_INCREMENT:
                        // Prefix forms take one argument and return its resolved value unchanged.
                        OperatorUtils.checkArgCount(name, 1, args);
                        return ctx.resolve(args.get(0));
                    default:
                        throw unsupported(name);
                }
            case 3:
                switch (OperatorUtils.fromName(name)) {
                    case ASSIGN:
                        OperatorUtils.checkArgCount("ASSIGN", 2, args);
                        Value left3 = ctx.resolve(args.get(0));
                        // The first argument must resolve to the variable name as a string, and
                        // that variable must already exist in ctx. The value is resolved only
                        // after both checks pass, and it is returned as the result of the
                        // expression.
                        if (!(left3 instanceof StringValue)) {
                            throw new IllegalArgumentException(String.format("Expected string for assign var. got %s", new Object[]{left3.getClass().getCanonicalName()}));
                        } else if (ctx.has(left3.toStringValue())) {
                            Value right3 = ctx.resolve(args.get(1));
                            ctx.assign(left3.toStringValue(), right3);
                            return right3;
                        } else {
                            throw new IllegalArgumentException(String.format("Attempting to assign undefined value %s", new Object[]{left3.toStringValue()}));
                        }
                    case CONST:
                        int i;
                        OperatorUtils.checkArgCountAtLeast("CONST", 2, args);
                        // Arguments come in name and value pairs, so an odd count is rejected
                        // before anything is declared; with four arguments the loop runs for i = 0
                        // and i = 2.
                        if (args.size() % 2 != 0) {
                            throw new IllegalArgumentException(String.format("CONST requires an even number of arguments, found %s", new Object[]{Integer.valueOf(args.size())}));
                        }
                        for (i = 0; i < args.size() - 1; i += 2) {
                            Value resolve = ctx.resolve(args.get(i));
                            if (resolve instanceof StringValue) {
                                String stringValue = resolve.toStringValue();
                                ctx.declare(stringValue, ctx.resolve(args.get(i + 1)));
                                // After the constant is declared, its name is recorded in
                                // ctx.variables with true; pairs that came before a failing name
                                // stay declared.
                                ctx.variables.put(stringValue, Boolean.valueOf(true));
                            } else {
                                throw new IllegalArgumentException(String.format("Expected string for const name. got %s", new Object[]{resolve.getClass().getCanonicalName()}));
                            }
                        }
                        return Value.UNDEFINED;
                    case VAR:
                        OperatorUtils.checkArgCountAtLeast("VAR", 1, args);
                        // Each argument names one variable, which is declared with the undefined
                        // value; names that came before a non-string one stay declared when it
                        // throws.
                        for (Value expr : args) {
                            Value resolve2 = ctx.resolve(expr);
                            if (resolve2 instanceof StringValue) {
                                ctx.declare(resolve2.toStringValue(), Value.UNDEFINED);
                            } else {
                                throw new IllegalArgumentException(String.format("Expected string for var name. got %s", new Object[]{resolve2.getClass().getCanonicalName()}));
                            }
                        }
                        return Value.UNDEFINED;
                    case CREATE_ARRAY:
                        if (args.isEmpty()) {
                            return new ArrayValue();
                        }
                        ArrayValue arrayValue = new ArrayValue();
                        // i is the int declared under CONST, whose scope is the whole switch
                        // block, so it must be assigned here because that case's code does not run
                        // on this path.
                        i = 0;
                        for (Value expr2 : args) {
                            Value value = ctx.resolve(expr2);
                            // A ControlValue cannot become an array element and aborts
                            // construction; the elements fill indices 0, 1, 2 and so on in
                            // argument order.
                            if (value instanceof ControlValue) {
                                throw new IllegalStateException("Failed to evaluate array element");
                            }
                            arrayValue.set(i, value);
                            i++;
                        }
                        return arrayValue;
                    case CREATE_OBJECT:
                        if (args.isEmpty()) {
                            return new PlainObject();
                        }
                        // Arguments alternate key and value; each key is stored under its string
                        // form, and both key and value are resolved before the ControlValue check.
                        if (args.size() % 2 != 0) {
                            throw new IllegalArgumentException(String.format("CREATE_OBJECT requires an even number of arguments, found %s", new Object[]{Integer.valueOf(args.size())}));
                        }
                        PlainObject plainObject = new PlainObject();
                        for (i = 0; i < args.size() - 1; i += 2) {
                            Value left4 = ctx.resolve(args.get(i));
                            Value right4 = ctx.resolve(args.get(i + 1));
                            if ((left4 instanceof ControlValue) || (right4 instanceof ControlValue)) {
                                throw new IllegalStateException("Failed to evaluate map entry");
                            }
                            plainObject.set(left4.toStringValue(), right4);
                        }
                        return plainObject;
                    case EXPRESSION_LIST:
                        OperatorUtils.checkArgCountAtLeast("EXPRESSION_LIST", 1, args);
                        Value result = Value.UNDEFINED;
                        // Every expression is resolved in order for its effects, and the last
                        // result is returned: for a, b, c the list yields the value of c.
                        for (i = 0; i < args.size(); i++) {
                            result = ctx.resolve(args.get(i));
                            if (result instanceof ControlValue) {
                                throw new IllegalStateException("ControlValue cannot be in an expression list");
                            }
                        }
                        return result;
                    case TYPEOF:
                        OperatorUtils.checkArgCount("TYPEOF", 1, args);
                        Value resolve3 = ctx.resolve(args.get(0));
                        // Value classes are tested in the order listed, and a value of none of
                        // these classes is reported as "object". Unsupported and control values
                        // yield null here and lead to the throw below.
                        String str = resolve3 instanceof UndefinedValue ? "undefined" : resolve3 instanceof BooleanValue ? "boolean" : resolve3 instanceof NumberValue ? "number" : resolve3 instanceof StringValue ? "string" : resolve3 instanceof FunctionValue ? "function" : ((resolve3 instanceof UnsupportedValue) || (resolve3 instanceof ControlValue)) ? null : "object";
                        if (str != null) {
                            return new StringValue(str);
                        }
                        throw new IllegalArgumentException(String.format("Unsupported value type %s in typeof", new Object[]{resolve3}));
                    case GET:
                        OperatorUtils.checkArgCount("GET", 1, args);
                        Value resolve4 = ctx.resolve(args.get(0));
                        if (resolve4 instanceof StringValue) {
                            // The argument is resolved first to get the name, and ctx.lookup then
                            // reads the variable of that name.
                            return ctx.lookup(resolve4.toStringValue());
                        }
                        throw new IllegalArgumentException(String.format("Expected string for get var. got %s", new Object[]{resolve4.getClass().getCanonicalName()}));
                    case GET_INDEX:
                    case GET_PROPERTY:
                        // GET_INDEX and GET_PROPERTY share this code, including the argument-count
                        // message. An array with an integer key is handled before the general
                        // object lookup, which uses the key's string form; any other receiver that
                        // is not a string yields undefined.
                        OperatorUtils.checkArgCount("GET_PROPERTY", 2, args);
                        Value left5 = ctx.resolve(args.get(0));
                        Value right5 = ctx.resolve(args.get(1));
                        if ((left5 instanceof ArrayValue) && OperatorUtils.isInteger(right5)) {
                            return ((ArrayValue) left5).get(right5.toNumber().intValue());
                        }
                        if (left5 instanceof ObjectValue) {
                            return ((ObjectValue) left5).get(right5.toStringValue());
                        }
                        if (!(left5 instanceof StringValue)) {
                            return Value.UNDEFINED;
                        }
                        // The length property returns the character count as a number, so
                        // "abc".length is 3.
                        if ("length".equals(right5.toStringValue())) {
                            return new NumberValue(Double.valueOf((double) left5.toStringValue().length()));
                        }
                        // Strings expose "length" and single characters at integer indices from 0
                        // to below the length.
                        if (OperatorUtils.isInteger(right5) && right5.toNumber().doubleValue() >= 0 && right5.toNumber().doubleValue() < ((double) left5.toStringValue().length())) {
                            // For "abc", key 1 yields "b" and key 3 falls through to undefined.
                            return new StringValue(String.valueOf(left5.toStringValue().charAt(right5.toNumber().intValue())));
                        }
                        return Value.UNDEFINED;
                    case NULL:
                        OperatorUtils.checkArgCount("NULL", 0, args);
                        return Value.NULL;
                    case SET_PROPERTY:
                        OperatorUtils.checkArgCount("SET_PROPERTY", 3, args);
                        Value left6 = ctx.resolve(args.get(0));
                        Value right6 = ctx.resolve(args.get(1));
                        Value assignValue = ctx.resolve(args.get(2));
                        // Undefined and null are detected by identity with the shared constants,
                        // and only after all three arguments have been resolved.
                        if (left6 == Value.UNDEFINED || left6 == Value.NULL) {
                            throw new IllegalStateException(String.format("Can't set property %s of %s", new Object[]{right6.toStringValue(), left6.toStringValue()}));
                        }
                        // A numeric key on an array is truncated by intValue, so index 1.7 writes
                        // element 1, while an object takes the key's string form. Any other
                        // receiver is left unchanged, and the value is still returned.
                        if ((left6 instanceof ArrayValue) && (right6 instanceof NumberValue)) {
                            ((ArrayValue) left6).set(right6.toNumber().intValue(), assignValue);
                        } else if (left6 instanceof ObjectValue) {
                            ((ObjectValue) left6).set(right6.toStringValue(), assignValue);
                        }
                        return assignValue;
                    case UNDEFINED:
                        OperatorUtils.checkArgCount("UNDEFINED", 0, args);
                        return Value.UNDEFINED;
                    default:
                        throw unsupported(name);
                }
        }
    }
}
