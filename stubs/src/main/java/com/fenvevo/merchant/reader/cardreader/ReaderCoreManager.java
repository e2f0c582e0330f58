// Stands in for the card-payment SDK's reader core manager, which its reader module binds: one per process.
package com.fenvevo.merchant.reader.cardreader;

import android.content.Context;

public class ReaderCoreManager {
    private static ReaderCoreManager instance;

    public static synchronized ReaderCoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderCoreManager();
        }
        return instance;
    }
}
