/*
 * Keeps the HomePage window immersive by re-applying a fixed system UI flag value to its decor
 * view on each visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.HomePage;

public class HomePageImmersiveListener implements View.OnSystemUiVisibilityChangeListener {

    public final HomePage homePage;

    public HomePageImmersiveListener(HomePage homePage) {
        this.homePage = homePage;
    }

    /**
     * The incoming visibility value is never inspected.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply sticky immersive mode with hidden status and navigation bars
        homePage.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
