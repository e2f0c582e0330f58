package functions;

import functional.FunctionBase;

/**
 * Function type with one parameter, returning R.
 */
public interface Function1<P1, R> extends FunctionBase<R> {
    R invoke(P1 params);
}
