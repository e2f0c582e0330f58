package com.fenvevo.designlib.circuitui.components;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvevo.identity.R;

import ui.notification.SizedButton;

/**
 * The design library's button, in the Giga or Kilo size of SizedButton, with dark icons.
 */
public class SumUpButton extends SizedButton {
    public SumUpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getTextColorRes() {
        return R.color.sumup_button_text;
    }
}
