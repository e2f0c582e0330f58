package functions;

import functional.FunctionBase;

/**
 * Function type with two parameters, returning R.
 */
public interface Function2<P1, P2, R> extends FunctionBase<R> {
    R invoke(P1 p1, P2 p2);
}
