/*
 * Keeps the StudentFeeCustomAmount window immersive by re-applying a fixed system UI flag value to
 * its decor view whenever system bar visibility changes.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.StudentFeeCustomAmount;

public class StudentFeeAmountImmersiveListener implements View.OnSystemUiVisibilityChangeListener {
    public final StudentFeeCustomAmount studentFeeAmount;

    public StudentFeeAmountImmersiveListener(StudentFeeCustomAmount studentFeeAmount) {
        this.studentFeeAmount = studentFeeAmount;
    }

    /**
     * The visibility argument is ignored. This class uses 4102, not the 5894 used by
     * StudentFeeMain.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Sticky immersive, fullscreen, hidden navigation
        studentFeeAmount.getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
