package script;

/**
 * The script engine that ResultSupplier makes once and hands out.
 */
public final class Engine {
}
