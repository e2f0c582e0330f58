// Stands in for AndroidX ActivityResultLauncher.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    /** Launches the contract's intent for this input. */
    public abstract void launch(I input, Object options);
}
