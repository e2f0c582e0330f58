package app.listeners;

import android.content.Intent;

import com.melsaro.easydonate.AppSettings;
import com.melsaro.easydonate.MainActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Nothing about the task is inspected. MainActivity is started whenever onComplete is called.
 */
public class AppSettingsSuccessCallback implements OnCompleteListener<Void> {
    public final AppSettings settings;

    public AppSettingsSuccessCallback(AppSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // AppSettings is not finished, so it stays beneath MainActivity in the back stack.
        settings.startActivity(new Intent(settings, MainActivity.class));
    }
}
