/*
 * Keeps the GiftAidDetails window immersive by re-applying a fixed system UI flag value to its
 * decor view whenever system bar visibility changes.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.GiftAidDetails;

public class GiftAidDetailsImmersiveListener implements View.OnSystemUiVisibilityChangeListener {
    public final GiftAidDetails giftAidDetails;

    public GiftAidDetailsImmersiveListener(GiftAidDetails giftAidDetails) {
        this.giftAidDetails = giftAidDetails;
    }

    /**
     * This uses 4102 rather than the 5894 used by the HomePage listener. The incoming visibility
     * value is ignored.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Sticky immersive, fullscreen, hidden navigation
        giftAidDetails.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
