/*
 * Keeps the MembershipPasswordEntry window in one fixed system UI mode by resetting its flags on
 * every visibility change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MembershipPasswordEntry;

public class MembershipPasswordEntryUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final MembershipPasswordEntry entry;

    public MembershipPasswordEntryUiListener(MembershipPasswordEntry entry) {
        this.entry = entry;
    }

    /**
     * Writes 4102, the value PinEntryUiListener also uses, regardless of the reported visibility.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        entry.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
