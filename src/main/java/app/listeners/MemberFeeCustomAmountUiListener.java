/*
 * Re-applies fixed system UI flags to MemberFeeCustomAmount's window whenever a visibility change
 * is reported.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MemberFeeCustomAmount;

public class MemberFeeCustomAmountUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final MemberFeeCustomAmount amount;

    public MemberFeeCustomAmountUiListener(MemberFeeCustomAmount amount) {
        this.amount = amount;
    }

    /**
     * Writes the same 4102 as CustomAmountUiListener; the incoming visibility is not read.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        amount.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
