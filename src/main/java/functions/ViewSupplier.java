package functions;

/**
 * Function type with no parameters that looks up a view on each get.
 */
public interface ViewSupplier {
    Object get();
}
