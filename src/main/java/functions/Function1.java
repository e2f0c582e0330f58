/*
 * Kotlin-compatible function type whose invoke maps one argument to a result.
 */
package functions;

import kotlin.Function;

public interface Function1<P1, R> extends Function<R> {
    R invoke(P1 params);
}
