package com.fenvevo.designlib.circuitui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvevo.identity.R;

/**
 * A notification toast: an icon, a title, a description, an action and a dismiss icon.
 */
public class SumUpNotificationToast extends LinearLayout {
    public SumUpNotificationToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sumup_notification_toast, this);
    }
}
