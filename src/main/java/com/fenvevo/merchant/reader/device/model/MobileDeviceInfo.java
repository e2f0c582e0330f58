/*
 * Reports facts about the host device and app from platform sources: the default locale, build
 * constants, the secure settings store and the package manager. Each getter reads afresh on every
 * call and keeps no state.
 */
package com.fenvevo.merchant.reader.device.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import java.util.Locale;

/**
 * The device and app that the SDK runs on.
 */
public class MobileDeviceInfo {

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceId() {
        // Reads through the context held by ReaderModuleCoreState, so that state must already hold
        // a context when this is called.
        return Settings.Secure.getString(ReaderModuleCoreState.Instance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getSystemName() {
        return "Android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives null instead of an exception.
            return null;
        }
    }

    public String getBundleIdentifier(Context context) {
        return context.getPackageName();
    }
}
