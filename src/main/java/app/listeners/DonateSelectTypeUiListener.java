/*
 * Re-applies fixed system UI flags to DonateSelectType's decor view whenever a system UI
 * visibility change is reported.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.DonateSelectType;

public class DonateSelectTypeUiListener implements View.OnSystemUiVisibilityChangeListener {
    
    public final DonateSelectType type;

    public DonateSelectTypeUiListener(DonateSelectType type) {
        this.type = type;
    }

    /**
     * The incoming value is discarded, and 5894 is written each time.
     */
    @Override
    public void onSystemUiVisibilityChange(int i) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        type.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
