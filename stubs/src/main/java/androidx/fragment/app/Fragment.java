// Stands in for AndroidX Fragment on the framework Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
