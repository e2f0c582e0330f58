/*
 * Resets DonateSelectProject's system UI flags on each reported visibility change, so the screen
 * stays in one fixed mode.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.DonateSelectProject;

public class DonateSelectProjectUiListener implements View.OnSystemUiVisibilityChangeListener {
    
    public final DonateSelectProject project;

    public DonateSelectProjectUiListener(DonateSelectProject project) {
        this.project = project;
    }

    /**
     * Every call writes 5894 regardless of the incoming value.
     */
    @Override
    public void onSystemUiVisibilityChange(int i) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        project.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
