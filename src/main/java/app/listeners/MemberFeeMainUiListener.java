/*
 * Restores MemberFeeMain's system UI flags on each reported visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MemberFeeMain;

public class MemberFeeMainUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final MemberFeeMain main;

    public MemberFeeMainUiListener(MemberFeeMain main) {
        this.main = main;
    }

    /**
     * The new value is ignored, and 5894 is always written.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        main.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
