package com.melsaro.easydonate;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import app.listeners.AdminSettingsUiListener;

/**
 * The device's admin settings: whether it is a managed device, its remote-support id, and
 * whether it runs as a kiosk, kept in the default preferences.
 */
public class AdminSettings extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((InitialiseSumUpComponents) getApplication()).theme);
        getWindow().getDecorView().setBackgroundColor(((InitialiseSumUpComponents) getApplication()).backgroundColour);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.admin_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new AdminSettingsUiListener(this));
    }
}
