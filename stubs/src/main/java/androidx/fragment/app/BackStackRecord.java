// Stands in for AndroidX BackStackRecord, under the member names that the SDK calls: b/c_3/d/e animations, f transition, c addToBackStack, h replace, k commit.
package androidx.fragment.app;

public final class BackStackRecord extends FragmentTransaction {
    private final FragmentManager manager;
    public int b;
    public int c_3;
    public int d;
    public int e;
    public int f;
    private boolean addToBackStack;
    private Fragment fragment;

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    /** addToBackStack */
    public BackStackRecord c(String name) {
        addToBackStack = true;
        return this;
    }

    /** replace: the fragment takes the container's place under the tag. */
    public BackStackRecord h(int containerId, Fragment fragment, String tag) {
        fragment.containerId = containerId;
        fragment.tag = tag;
        this.fragment = fragment;
        return this;
    }

    /** commit */
    public int k() {
        if (fragment != null) {
            manager.added.remove(manager.findFragmentById(fragment.containerId));
            fragment.activity = manager.activity;
            manager.added.add(fragment);
        }
        if (!addToBackStack) {
            return -1;
        }
        manager.backStackCount++;
        if (manager.l != null) {
            for (FragmentManager.OnBackStackChangedListener listener : manager.l) {
                listener.onBackStackChanged();
            }
        }
        return manager.backStackCount - 1;
    }
}
