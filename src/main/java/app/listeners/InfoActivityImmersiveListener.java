/*
 * Keeps the InfoActivity window immersive by re-applying a fixed system UI flag value to its decor
 * view whenever system bar visibility changes.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.InfoActivity;

public class InfoActivityImmersiveListener implements View.OnSystemUiVisibilityChangeListener {
    public final InfoActivity infoActivity;

    public InfoActivityImmersiveListener(InfoActivity infoActivity) {
        this.infoActivity = infoActivity;
    }

    /**
     * The visibility argument is ignored, so every change gets the same reset.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply sticky immersive mode with hidden status and navigation bars
        infoActivity.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
