/*
 * Keeps the StudentFeeMain window immersive by re-applying a fixed system UI flag value to its
 * decor view whenever system bar visibility changes.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.StudentFeeMain;

public class StudentFeeImmersiveListener implements View.OnSystemUiVisibilityChangeListener {

    public final StudentFeeMain studentFeeMain;

    public StudentFeeImmersiveListener(StudentFeeMain studentFeeMain) {
        this.studentFeeMain = studentFeeMain;
    }

    /**
     * The visibility argument is ignored, so every change gets the same reset.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply sticky immersive mode with hidden status and navigation bars
        studentFeeMain.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
