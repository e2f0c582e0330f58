/*
 * Exits the app when a StudentFeeMain dialog button is clicked, whichever button it was.
 */
package app.listeners;

import android.content.DialogInterface;

import com.melsaro.easydonate.StudentFeeMain;

public class StudentFeeExitListener implements DialogInterface.OnClickListener {
    public final StudentFeeMain studentFeeMain;

    public StudentFeeExitListener(StudentFeeMain studentFeeMain) {
        this.studentFeeMain = studentFeeMain;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Close this activity and the ones below it in its task before the process is ended.
        studentFeeMain.finishAffinity();
        System.exit(0);
    }
}
