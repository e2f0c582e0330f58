package com.fenvevo.merchant.reader.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * The SDK's permission utilities, which its reader module binds: the contacts permission, asked while
 * the system still asks the user.
 */
public class PermissionUtils {
    private static final String PREFERENCES = "sumup_permissions";

    public boolean hasContactsPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the contacts permission; once the user has refused it for good, shows why it is needed instead. */
    public void requestContactsPermission(Activity activity, int requestCode, int explanation) {
        if (activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(Manifest.permission.READ_CONTACTS, true)) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
        } else {
            Toast.makeText(activity, explanation, Toast.LENGTH_LONG).show();
        }
    }

    /** Records, after the user's answer, whether the system will still ask for the permission. */
    public void setCanAskPermission(Activity activity, String permission) {
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(permission, activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                        || activity.shouldShowRequestPermissionRationale(permission)).apply();
    }
}
