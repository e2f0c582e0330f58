/*
 * Resets SetPin's system UI flags on every system UI visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.SetPin;

public class SetPinUiListener implements View.OnSystemUiVisibilityChangeListener {
    
    public final SetPin pin;

    public SetPinUiListener(SetPin pin) {
        this.pin = pin;
    }

    /**
     * Writes 4102 whatever value arrives.
     */
    @Override
    public void onSystemUiVisibilityChange(int i) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        pin.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
