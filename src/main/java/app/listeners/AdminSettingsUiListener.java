/*
 * Keeps the AdminSettings window in one fixed system UI mode by writing constant flags back to its
 * decor view each time the system reports a visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.AdminSettings;

public class AdminSettingsUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final AdminSettings settings;

    public AdminSettingsUiListener(AdminSettings settings) {
        this.settings = settings;
    }

    /**
     * The visibility argument is ignored, so every change, whatever its value, is answered with
     * the same 5894.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        settings.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
