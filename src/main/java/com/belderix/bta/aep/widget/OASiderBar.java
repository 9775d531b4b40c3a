/*
 * Restyles the parent letter bar by writing its paint and interval fields, and invalidate then
 * redraws it. setTextColor takes a colour resource id, not a colour value.
 */
package com.belderix.bta.aep.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.openaccount.ui.widget.SiderBar;

/**
 * The country picker's letter bar, with the page's colour and spacing.
 */
public class OASiderBar extends SiderBar {
    public OASiderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /** dp between two letters. */
    public void setInterval(float interval) {
        this.interval = interval;
        invalidate();
    }
}
