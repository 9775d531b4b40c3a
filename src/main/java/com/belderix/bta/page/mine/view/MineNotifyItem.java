/*
 * Inflates its layout straight into itself, with this FrameLayout as the attached parent, and
 * keeps the four child views found there. Callers then change them only through the setters.
 */
package com.belderix.bta.page.mine.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderix.bta.page.mine.R;

/**
 * A Mine entry: icon, title, a red dot for news and a line under it.
 */
public class MineNotifyItem extends FrameLayout {
    private final ImageView icon;
    private final TextView title;
    private final View notify;
    private final View underLine;

    /**
     * Only the two-argument constructor exists, which is the one layout inflation calls.
     */
    public MineNotifyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ilop_mine_notify_item, this, true);
        icon = findViewById(R.id.mine_notify_item_icon);
        title = findViewById(R.id.mine_notify_item_title);
        notify = findViewById(R.id.mine_notify_item_point);
        underLine = findViewById(R.id.mine_notify_item_line);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Uses GONE, not INVISIBLE, so a hidden line or dot takes no space in the layout.
     */
    public void showUnderLine(boolean show) {
        underLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void showNotify(boolean show) {
        notify.setVisibility(show ? VISIBLE : GONE);
    }
}
