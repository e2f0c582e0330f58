/*
 * Fills DonateSelectType's ten donation-type buttons from a Firestore document once its fetch
 * completes, or skips the screen when there is nothing to show. Each slot N copies the label field
 * DonationNType and the list DonationNProjects into the activity's matching fields. A button is
 * shown only for a non-blank label. If the fetch fails, the document is missing, or all ten labels
 * are null or blank, the activity hands off to GiftAidCheck with an empty donation type and NotSet
 * project values, then finishes itself.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.melsaro.easydonate.DonateSelectType;
import com.melsaro.easydonate.GiftAidCheck;

import java.util.ArrayList;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class DonateSelectTypeLoadCallback implements OnCompleteListener<DocumentSnapshot> {

    public final DonateSelectType type;

    public DonateSelectTypeLoadCallback(DonateSelectType type) {
        this.type = type;
    }

    /**
     * Called on completion whether or not the fetch succeeded. Three branches end in the same
     * GiftAidCheck hand-off, so any change to its extras has to be made in all three places.
     */
    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        // When isSuccessful() is false, the final else takes the same hand-off as an empty result.
        if (task.isSuccessful()) {
            // getResult is called only after isSuccessful, because a failed task throws from
            // getResult instead of returning a snapshot.
            DocumentSnapshot result = task.getResult();
            // When exists() is false, the same hand-off is taken.
            if (result.exists()) {
                // get with String.class returns null when the field is absent, and the blank
                // checks below treat null as an unused slot.
                type.donationType1Label =result.get("Donation1Type",String.class);
                type.donationType2Label =result.get("Donation2Type",String.class);
                type.donationType3Label =result.get("Donation3Type",String.class);
                type.donationType4Label =result.get("Donation4Type",String.class);
                type.donationType5Label =result.get("Donation5Type",String.class);
                type.donationType6Label =result.get("Donation6Type",String.class);
                type.donationType7Label =result.get("Donation7Type",String.class);
                type.donationType8Label =result.get("Donation8Type",String.class);
                type.donationType9Label =result.get("Donation9Type",String.class);
                type.donationType10Label =result.get("Donation10Type",String.class);
                // The project lists are cast without a check and stored even for slots whose label
                // is blank; a missing field leaves the field null.
                type.type1Projects = (ArrayList) result.get("Donation1Projects");
                type.type2Projects = (ArrayList) result.get("Donation2Projects");
                type.type3Projects = (ArrayList) result.get("Donation3Projects");
                type.type4Projects = (ArrayList) result.get("Donation4Projects");
                type.type5Projects = (ArrayList) result.get("Donation5Projects");
                type.type6Projects = (ArrayList) result.get("Donation6Projects");
                type.type7Projects = (ArrayList) result.get("Donation7Projects");
                type.type8Projects = (ArrayList) result.get("Donation8Projects");
                type.type9Projects = (ArrayList) result.get("Donation9Projects");
                type.type10Projects = (ArrayList) result.get("Donation10Projects");
                // typesExist becomes true as soon as any one slot has a label, and it decides
                // below whether the screen stays or is skipped.
                boolean typesExist = false;
                // A label counts only if it is non-null and has characters left after trim. For
                // example, labels "General", "  " and null for slots 1 to 3 leave only firstButton
                // visible from those three.
                if (type.donationType1Label != null && type.donationType1Label.trim().length() > 0) {
                    type.firstButton.setText(type.donationType1Label);
                    type.firstButton.setVisibility(View.VISIBLE);
                    // Whichever qualifying slot is reached first hides the loading bar; later
                    // slots set GONE again with no further change.
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType2Label != null && type.donationType2Label.trim().length() > 0) {
                    type.secondButton.setText(type.donationType2Label);
                    type.secondButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType3Label != null && type.donationType3Label.trim().length() > 0) {
                    type.thirdButton.setText(type.donationType3Label);
                    type.thirdButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType4Label != null && type.donationType4Label.trim().length() > 0) {
                    type.fourthButton.setText(type.donationType4Label);
                    type.fourthButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType5Label != null && type.donationType5Label.trim().length() > 0) {
                    type.fifthButton.setText(type.donationType5Label);
                    type.fifthButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType6Label != null && type.donationType6Label.trim().length() > 0) {
                    type.sixthButton.setText(type.donationType6Label);
                    type.sixthButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType7Label != null && type.donationType7Label.trim().length() > 0) {
                    type.seventhButton.setText(type.donationType7Label);
                    type.seventhButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType8Label != null && type.donationType8Label.trim().length() > 0) {
                    type.eighthButton.setText(type.donationType8Label);
                    type.eighthButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType9Label != null && type.donationType9Label.trim().length() > 0) {
                    type.ninthButton.setText(type.donationType9Label);
                    type.ninthButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                if (type.donationType10Label != null && type.donationType10Label.trim().length() > 0) {
                    type.tenthButton.setText(type.donationType10Label);
                    type.tenthButton.setVisibility(View.VISIBLE);
                    type.loadingBar.setVisibility(View.GONE);
                    typesExist = true;
                }
                // No usable label in any slot: the code acts as if the document were missing and
                // skips straight to GiftAidCheck.
                if (!typesExist) {
                    Intent intent = new Intent(type, GiftAidCheck.class);
                    intent.putExtra("AMOUNT", type.amount);
                    intent.putExtra("OPTIONALCONTRIBUTION", type.optionalContribution);
                    // DONATIONTYPE is empty and both project extras carry "NotSet", the same
                    // string DonateSelectProjectItemClickListener compares projectDetails entries
                    // against.
                    intent.putExtra("DONATIONTYPE", "");
                    intent.putExtra("PROJECT", "NotSet");
                    intent.putExtra("PROJECTOPTION", "NotSet");
                    // The timer is cancelled before GiftAidCheck starts. finish then removes this
                    // screen, so back navigation does not return to an empty button list.
                    type.inactivityTimer.cancel();
                    type.startActivity(intent);
                    type.finish();
                } else {
                    // The back label, header and prompt are made visible only on this path, once
                    // at least one type button is shown.
                    type.backButtonLabel.setVisibility(View.VISIBLE);
                    type.pageHeader.setVisibility(View.VISIBLE);
                    type.selectTypeLabel.setVisibility(View.VISIBLE);
                }
            } else {
                Intent intent = new Intent(type,GiftAidCheck.class);
                intent.putExtra("AMOUNT",type.amount);
                intent.putExtra("OPTIONALCONTRIBUTION",type.optionalContribution);
                intent.putExtra("DONATIONTYPE","");
                intent.putExtra("PROJECT","NotSet");
                intent.putExtra("PROJECTOPTION","NotSet");
                type.inactivityTimer.cancel();
                type.startActivity(intent);
                type.finish();
            }
        } else {
            // The task's exception is neither read nor shown; the user simply proceeds without a
            // donation type.
            Intent intent = new Intent(type,GiftAidCheck.class);
            intent.putExtra("AMOUNT",type.amount);
            intent.putExtra("OPTIONALCONTRIBUTION",type.optionalContribution);
            intent.putExtra("DONATIONTYPE","");
            intent.putExtra("PROJECT","NotSet");
            intent.putExtra("PROJECTOPTION","NotSet");
            type.inactivityTimer.cancel();
            type.startActivity(intent);
            type.finish();
        }
    }
}
