package script;

// A control-flow signal (break, continue, return); it is not a value an expression can take.
public abstract class ControlValue extends Value {
}
