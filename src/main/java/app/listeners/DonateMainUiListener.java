/*
 * Restores DonateMain's system UI flags each time the system reports a visibility change, so any
 * such change is overridden.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.DonateMain;

public class DonateMainUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final DonateMain main;

    public DonateMainUiListener(DonateMain main) {
        this.main = main;
    }

    /**
     * The new visibility value is ignored, and the constant 5894 is applied unconditionally.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        main.getWindow().getDecorView().setSystemUiVisibility(5894);
    }

}
