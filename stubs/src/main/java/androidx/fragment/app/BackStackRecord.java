// Stands in for AndroidX BackStackRecord: a transaction that replaces a container's fragment and may add to the back stack.
package androidx.fragment.app;

public final class BackStackRecord extends FragmentTransaction {
    private final FragmentManager manager;
    private boolean addToBackStack;
    private Fragment fragment;

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    public BackStackRecord addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    /** The fragment takes the container's place under the tag. */
    public BackStackRecord replace(int containerId, Fragment fragment, String tag) {
        fragment.containerId = containerId;
        fragment.tag = tag;
        this.fragment = fragment;
        return this;
    }

    public int commit() {
        if (fragment != null) {
            manager.added.remove(manager.findFragmentById(fragment.containerId));
            fragment.activity = manager.activity;
            manager.added.add(fragment);
        }
        if (!addToBackStack) {
            return -1;
        }
        manager.backStackCount++;
        if (manager.mBackStackChangeListeners != null) {
            for (FragmentManager.OnBackStackChangedListener listener : manager.mBackStackChangeListeners) {
                listener.onBackStackChanged();
            }
        }
        return manager.backStackCount - 1;
    }
}
