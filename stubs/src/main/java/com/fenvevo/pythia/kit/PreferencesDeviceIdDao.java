// Stands in for the Pythia monitoring client's store of the device's id in the app's preferences.
package com.fenvevo.pythia.kit;

import android.content.Context;

public class PreferencesDeviceIdDao implements DeviceIdDao {
    public PreferencesDeviceIdDao(Context context, String defaultDeviceId) {
    }
}
