/*
 * Keeps the GiftAidCheck window immersive by re-applying a fixed system UI flag value to its decor
 * view on each system bar visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.GiftAidCheck;

public class GiftAidCheckImmersiveListener implements View.OnSystemUiVisibilityChangeListener {
    public final GiftAidCheck giftAidCheck;

    public GiftAidCheckImmersiveListener(GiftAidCheck giftAidCheck) {
        this.giftAidCheck = giftAidCheck;
    }

    /**
     * The visibility argument is ignored, so every change gets the same reset.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply sticky immersive mode with hidden status and navigation bars
        giftAidCheck.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
