package script;

// A callable value; typeof gives "function".
public abstract class FunctionValue extends Value {
}
