/*
 * Resets PaymentActivity's system UI flags to a fixed value whenever the system reports a
 * visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.PaymentActivity;

public class PaymentActivityUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final PaymentActivity activity;

    public PaymentActivityUiListener(PaymentActivity activity) {
        this.activity = activity;
    }

    /**
     * The incoming value is ignored, and 5894 is written each time.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        activity.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
