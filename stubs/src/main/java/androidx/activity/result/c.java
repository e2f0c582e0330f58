// Stands in for AndroidX ActivityResultLauncher, under the name the app's code uses.
package androidx.activity.result;

public abstract class c<I> {
    /** Launches the contract's intent for this input. */
    public abstract void a(I input, Object options);
}
