// Stands in for AndroidX Fragment: a part of an activity's screen, possibly inside a parent fragment (the framework Fragment's getParentFragment is final, so this one stands apart from it).
package androidx.fragment.app;

public class Fragment {
    FragmentActivity activity;
    Fragment parentFragment;
    int containerId;
    String tag;

    public final FragmentActivity requireActivity() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Fragment getParentFragment() {
        return parentFragment;
    }
}
