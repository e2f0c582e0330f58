/*
 * Restores the StudentDetails window's system UI flags each time the system reports a visibility
 * change.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.StudentDetails;

public class StudentDetailsUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final StudentDetails details;

    public StudentDetailsUiListener(StudentDetails details) {
        this.details = details;
    }

    /**
     * The new visibility is ignored, and 4102 is applied unconditionally.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive sticky fullscreen with hidden navigation
        details.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
