package script;

// A value the runtime holds but cannot operate on; typeof refuses it.
public abstract class UnsupportedValue extends Value {
}
