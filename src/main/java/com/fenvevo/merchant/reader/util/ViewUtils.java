package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.widget.TextView;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** Shows the label in the activity's text view of that id. */
    public static void setLabel(Activity activity, int labelId, CharSequence label) {
        TextView view = activity.findViewById(labelId);
        view.setText(label);
    }
}
