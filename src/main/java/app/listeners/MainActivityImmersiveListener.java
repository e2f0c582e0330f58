/*
 * Keeps the MainActivity window immersive by re-applying a fixed system UI flag value to its decor
 * view whenever system bar visibility changes.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MainActivity;

public class MainActivityImmersiveListener implements View.OnSystemUiVisibilityChangeListener {

    public final MainActivity mainActivity;

    public MainActivityImmersiveListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The visibility argument is ignored, so every change gets the same reset.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply sticky immersive mode with hidden status and navigation bars
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
