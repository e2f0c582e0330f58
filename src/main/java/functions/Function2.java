/*
 * Kotlin-compatible function type whose invoke maps two arguments to a result.
 */
package functions;

import kotlin.Function;

public interface Function2<P1, P2, R> extends Function<R> {
    R invoke(P1 p1, P2 p2);
}
