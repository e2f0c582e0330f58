/*
 * Sends a tap on a project option row to GiftAidCheck. The extras carry the amount, contribution,
 * donation type and project along with the chosen option name.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melsaro.easydonate.DonateSelectProjectOption;
import com.melsaro.easydonate.GiftAidCheck;

public class DonateSelectProjectOptionItemClickListener implements AdapterView.OnItemClickListener {

    public final DonateSelectProjectOption option;

    public DonateSelectProjectOptionItemClickListener(DonateSelectProjectOption option) {
        this.option = option;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // resumeFlag blocks repeat taps: once it is set true here, later taps do nothing until
        // something else clears it.
        if (!option.resumeFlag) {
            option.resumeFlag = true;
            Intent intent;
            intent = new Intent(option,GiftAidCheck.class);
            intent.putExtra("AMOUNT",option.amount);
            intent.putExtra("OPTIONALCONTRIBUTION",option.optionalContribution);
            intent.putExtra("DONATIONTYPE",option.donationType);
            intent.putExtra("PROJECT",option.project);
            // Row position i indexes optionNames, so that list must match the adapter's row order.
            intent.putExtra("PROJECTOPTION",option.optionNames.get(i));
            option.inactivityTimer.cancel();
            option.startActivity(intent);
        }
    }
}
