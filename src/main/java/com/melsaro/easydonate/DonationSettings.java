package com.melsaro.easydonate;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import app.listeners.DonationSettingsUiListener;

/**
 * The device's transaction settings: Gift Aid, multiple donation types, the optional admin fee
 * and what a successful payment shows, kept in the default preferences.
 */
public class DonationSettings extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((InitialiseSumUpComponents) getApplication()).theme);
        getWindow().getDecorView().setBackgroundColor(((InitialiseSumUpComponents) getApplication()).backgroundColour);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.donation_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new DonationSettingsUiListener(this));
    }
}
