/*
 * Turns a tap on a project list row into a hand-off to the next donation screen, carrying forward
 * the donation already chosen. Row position i indexes both projectNames and projectDetails in
 * DonateSelectProject, so those lists must stay aligned with the adapter's rows.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melsaro.easydonate.DonateSelectProject;
import com.melsaro.easydonate.DonateSelectProjectOption;
import com.melsaro.easydonate.GiftAidCheck;

public class DonateSelectProjectItemClickListener implements AdapterView.OnItemClickListener {

    public final DonateSelectProject project;

    public DonateSelectProjectItemClickListener(DonateSelectProject project) {
        this.project = project;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // resumeFlag stops a second tap from starting another activity. It is set true here, and
        // this listener never resets it.
        if (!project.resumeFlag) {
            project.resumeFlag = true;
            Intent intent;
            // A row whose detail entry is the string "NotSet" skips the option screen and goes
            // straight to GiftAidCheck; any other value opens DonateSelectProjectOption.
            if (project.projectDetails.get(i).equals("NotSet")) {
                intent = new Intent(project,GiftAidCheck.class);
            } else {
                intent = new Intent(project,DonateSelectProjectOption.class);
            }
            intent.putExtra("AMOUNT",project.amount);
            intent.putExtra("OPTIONALCONTRIBUTION",project.optionalContribution);
            intent.putExtra("DONATIONTYPE",project.donationType);
            intent.putExtra("PROJECT",project.projectNames.get(i));
            intent.putExtra("PROJECTOPTION",project.projectDetails.get(i));
            // The inactivity timer is cancelled before the new activity starts.
            project.inactivityTimer.cancel();
            project.startActivity(intent);
        }
    }
}
