/*
 * Re-applies fixed system UI flags to MemberGiftAidCheck's decor view each time the system reports
 * a visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MemberGiftAidCheck;

public class MemberGiftAidCheckUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final MemberGiftAidCheck check;

    public MemberGiftAidCheckUiListener(MemberGiftAidCheck check) {
        this.check = check;
    }

    /**
     * The argument is unused, and 5894 is written on every call.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        check.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
