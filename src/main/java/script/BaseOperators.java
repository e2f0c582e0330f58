package script;

import java.util.ArrayList;
import java.util.List;

import interpreter.EvaluationContext;

/**
 * A group of operators: the ones it registers in operators, and how it evaluates them.
 */
public abstract class BaseOperators {
    public final List<Operator> operators = new ArrayList<>();

    public abstract Value evaluate(String name, EvaluationContext ctx, List<Value> args);

    public IllegalArgumentException unsupported(String name) {
        return new IllegalArgumentException(String.format("Command not supported: %s", name));
    }
}
