/*
 * Writes fixed system UI flags back to the DonationSettings window whenever the system reports
 * that its visibility changed.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.DonationSettings;

public class DonationSettingsUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final DonationSettings settings;

    public DonationSettingsUiListener(DonationSettings settings) {
        this.settings = settings;
    }

    /**
     * The new visibility is never checked; 5894 is applied on every callback.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        settings.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
