package listeners;

import android.content.Intent;
import android.view.View;

import com.melsaro.easydonate.AppSettings;
import com.melsaro.easydonate.InfoActivity;

/**
 * Attached to the info page's logo only when no kiosk PIN protects the menu, so a tap opens the
 * app settings directly, as HomePage's menu button does without a PIN.
 */
public class InfoActivityClickListener implements View.OnClickListener {
    public final InfoActivity activity;

    public InfoActivityClickListener(InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, AppSettings.class));
    }
}
