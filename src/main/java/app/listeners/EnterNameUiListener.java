/*
 * Re-applies fixed system UI flags to the EnterName window on each reported visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.EnterName;

public class EnterNameUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final EnterName name;

    public EnterNameUiListener(EnterName name) {
        this.name = name;
    }

    /**
     * Writes 4102, as the PinEntry and SetPin listeners do, whatever value arrives.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        name.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
