/*
 * Resets the system UI flags of the DonateSelectProjectOption window whenever the system reports a
 * visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.DonateSelectProjectOption;

public class DonateSelectProjectOptionUiListener implements View.OnSystemUiVisibilityChangeListener {
    
    public final DonateSelectProjectOption option;

    public DonateSelectProjectOptionUiListener(DonateSelectProjectOption option) {
        this.option = option;
    }

    /**
     * The parameter is unused; the decor view always receives 5894, the same value the project
     * list screen's listener writes.
     */
    @Override
    public void onSystemUiVisibilityChange(int i) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        option.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
