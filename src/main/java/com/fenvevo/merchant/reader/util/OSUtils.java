package com.fenvevo.merchant.reader.util;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

public final class OSUtils {

    private OSUtils() {
    }

    /** The intent that lets the user pick a contact's phone number. */
    public static Intent contactPickerIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    }

    /** Whether an app on the device picks contacts' phone numbers. */
    public static boolean isContactPickerAvailable(Context context) {
        return contactPickerIntent().resolveActivity(context.getPackageManager()) != null;
    }
}
