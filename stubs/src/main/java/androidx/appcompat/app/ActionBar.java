// Stands in for AndroidX ActionBar over the framework's action bar.
package androidx.appcompat.app;

/**
 * Forwards each call to the framework action bar it wraps, where AndroidX's ActionBar is an
 * abstract class.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
