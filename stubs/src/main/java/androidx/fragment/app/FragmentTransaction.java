// Stands in for AndroidX FragmentTransaction: its transition constant.
package androidx.fragment.app;

public abstract class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 4097;
}
