// Stands in for AndroidX FragmentManager: the fragments that an activity's containers hold, its back stack count and its listeners.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds fragments only in a flat list with a back stack count, without the back stack entries
 * AndroidX keeps.
 */
public class FragmentManager {
    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    public ArrayList<OnBackStackChangedListener> mBackStackChangeListeners;
    final FragmentActivity activity;
    final List<Fragment> added = new ArrayList<>();
    int backStackCount;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentById(int id) {
        for (Fragment fragment : added) {
            if (fragment.containerId == id) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : added) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }
}
