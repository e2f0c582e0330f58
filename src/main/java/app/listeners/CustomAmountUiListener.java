/*
 * Re-applies fixed system UI flags to the CustomAmount window's decor view on every reported
 * system UI visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.CustomAmount;

public class CustomAmountUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final CustomAmount amount;

    public CustomAmountUiListener(CustomAmount amount) {
        this.amount = amount;
    }

    /**
     * Writes 4102 rather than the 5894 used by listeners such as DonateMainUiListener, and never
     * reads the incoming value.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        amount.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
