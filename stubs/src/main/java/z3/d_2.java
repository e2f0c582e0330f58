// Stands in for Google Play services' OnCompleteListener, under the name the app's code uses.
package z3;

public interface d_2<T> {
    void m(tasks.Task<T> task);
}
