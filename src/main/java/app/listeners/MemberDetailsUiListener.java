/*
 * Restores the MemberDetails window's system UI flags every time the system reports a visibility
 * change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MemberDetails;

public class MemberDetailsUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final MemberDetails details;

    public MemberDetailsUiListener(MemberDetails details) {
        this.details = details;
    }

    /**
     * The visibility argument is ignored, and 4102 is written, not the 5894 used on screens such
     * as MemberFeeMain.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        details.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
