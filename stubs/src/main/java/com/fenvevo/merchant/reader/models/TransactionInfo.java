// Stands in for the card-payment SDK's transaction details: the card entry mode.
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {
    private final String entryMode;

    public TransactionInfo(String entryMode) {
        this.entryMode = entryMode;
    }

    public String getEntryMode() {
        return entryMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(entryMode);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in.readString());
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
