package app.listeners;

import android.content.Intent;

import com.melsaro.easydonate.AppSettings;
import com.melsaro.easydonate.MainActivity;

import z3.d_2;
import tasks.Task;

/**
 * Nothing about the task is inspected. MainActivity is started whenever m is called.
 */
public class AppSettingsSuccessCallback implements d_2<Void> {
    public final AppSettings settings;

    public AppSettingsSuccessCallback(AppSettings settings) {
        this.settings = settings;
    }

    @Override
    public void m(Task<Void> task) {
        // AppSettings is not finished, so it stays beneath MainActivity in the back stack.
        settings.startActivity(new Intent(settings, MainActivity.class));
    }
}
