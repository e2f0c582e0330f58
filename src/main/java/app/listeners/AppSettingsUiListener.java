/*
 * Re-applies fixed system UI flags to the AppSettings window's decor view whenever the system
 * reports a visibility change for it.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.AppSettings;

public class AppSettingsUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final AppSettings settings;

    public AppSettingsUiListener(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * Whatever visibility value arrives, the same 5894 is written back, so any change the system
     * reports is overridden.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        settings.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
