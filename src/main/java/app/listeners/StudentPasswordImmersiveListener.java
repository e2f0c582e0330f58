/*
 * Keeps the StudentPasswordEntry window immersive by re-applying a fixed system UI flag value to
 * its decor view whenever system bar visibility changes.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.StudentPasswordEntry;

public class StudentPasswordImmersiveListener implements View.OnSystemUiVisibilityChangeListener {
    public final StudentPasswordEntry studentPasswordEntry;

    public StudentPasswordImmersiveListener(StudentPasswordEntry studentPasswordEntry) {
        this.studentPasswordEntry = studentPasswordEntry;
    }

    /**
     * The visibility argument is ignored. This class uses 4102, matching the other custom-amount
     * and details screens.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Sticky immersive, fullscreen, hidden navigation
        studentPasswordEntry.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
