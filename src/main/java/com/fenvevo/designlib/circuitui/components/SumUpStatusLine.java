/*
 * A LinearLayout that fills itself from the sumup_status_line layout when created from XML
 * attributes.
 */
package com.fenvevo.designlib.circuitui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvevo.identity.R;

/**
 * A status line: an icon and a text.
 */
public class SumUpStatusLine extends LinearLayout {
    public SumUpStatusLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as root, the inflated views become its children.
        LayoutInflater.from(context).inflate(R.layout.sumup_status_line, this);
    }
}
