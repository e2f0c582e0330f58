/*
 * Re-applies fixed system UI flags to the PinEntry window on each reported visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.PinEntry;

public class PinEntryUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final PinEntry entry;

    public PinEntryUiListener(PinEntry entry) {
        this.entry = entry;
    }

    /**
     * Always writes 4102; the visibility argument is not consulted.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        entry.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
