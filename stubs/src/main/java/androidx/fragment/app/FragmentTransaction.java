// Stands in for AndroidX FragmentTransaction: its transition constant, and the animations and transition that a transaction runs with.
package androidx.fragment.app;

public abstract class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 4097;
    public int mEnterAnim;
    public int mExitAnim;
    public int mPopEnterAnim;
    public int mPopExitAnim;
    public int mTransition;
}
