package com.belderix.bta.utils.view.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderix.bta.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Page title bar: a back button on the left and the title in the middle.
 */
public class MxUINavigationBar extends FrameLayout {
    private final TextView back;
    private final TextView title;

    public MxUINavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_navigation_bar, this, true);
        back = findViewById(R.id.ui_nav_bar_nav_back);
        title = findViewById(R.id.ui_nav_bar_title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setNavigationBackAction(MxUIBarItem.Action action) {
        back.setOnClickListener(action == null ? null : action::invoke);
    }

    public void setNavigationBackAction(Function1<android.view.View, Unit> action) {
        back.setOnClickListener(action::invoke);
    }
}
