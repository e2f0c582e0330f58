// Stands in for Google Play services' Continuation, under the name the app's code uses.
package z3;

public interface a_2<T, R> {
    R i(tasks.Task<T> task) throws Exception;
}
