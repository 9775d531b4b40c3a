/*
 * Inflates the bar layout into itself and keeps references to the back button, title, button box
 * and divider. The right-hand buttons live in the items list, and every change to that list
 * rebuilds all their TextViews in showItems, so the list, not the views, holds the state. Item
 * setters change only the item; the views catch up at the next addItem, setItem, removeItemAt or
 * updateItem call.
 */
package com.belderix.bta.utils.view.nav;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belderix.bta.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Page title bar: a back button on the left, the title in the middle, text buttons on the right
 * and a divider at the bottom.
 */
public class MxUINavigationBar extends FrameLayout {
    private final TextView back;
    private final TextView title;
    private final LinearLayout itemBox;
    private final View divider;
    /**
     * The item buttons, in left-to-right order.
     */
    private final List<MxUIBarButtonItem> items = new ArrayList<>();

    public MxUINavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot set to true makes the layout's views children of this bar, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.ui_navigation_bar, this, true);
        back = findViewById(R.id.ui_nav_bar_nav_back);
        title = findViewById(R.id.ui_nav_bar_title);
        itemBox = findViewById(R.id.ui_nav_bar_items);
        divider = findViewById(R.id.ui_nav_bar_divider);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setNavigationBackAction(MxUIBarItem.Action action) {
        // null removes the listener; otherwise the action receives the back view.
        back.setOnClickListener(action == null ? null : action::invoke);
    }

    public void setNavigationBackAction(Function1<android.view.View, Unit> action) {
        back.setOnClickListener(action::invoke);
    }

    public void setDisplayDividerEnable(boolean enable) {
        divider.setVisibility(enable ? VISIBLE : GONE);
    }

    /** The divider's colour or drawable; 0 hides it. */
    public void setDivider(int resId) {
        setDisplayDividerEnable(resId != 0);
        // With 0, the old background stays on the now hidden divider.
        if (resId != 0) divider.setBackgroundResource(resId);
    }

    public void setNavigationIcon(Drawable icon) {
        back.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /** null brings back the default word. */
    public void setNavigationText(String text) {
        back.setText(text != null ? text : getContext().getString(R.string.nav_back));
    }

    public void setNavigationFakeBoldText(boolean bold) {
        // The paint is changed directly, so invalidate is needed for the view to redraw.
        back.getPaint().setFakeBoldText(bold);
        back.invalidate();
    }

    public void setNavigationTextColor(int colorResId) {
        back.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void addItem(MxUIBarButtonItem item) {
        items.add(item);
        showItems();
    }

    /** Puts the item at index, or at the end when there is no item there. */
    public void setItem(MxUIBarButtonItem item, int index) {
        // With two items, index 5 appends a third item.
        if (index < items.size()) items.set(index, item);
        else items.add(item);
        showItems();
    }

    public void removeItemAt(int index) {
        if (index < items.size()) items.remove(index);
        showItems();
    }

    /** Shows the item with this id as it is now. */
    public void updateItem(int itemId) {
        // Rebuilds every item view from the list, so all setter changes made since the last redraw
        // show up together.
        showItems();
    }

    private void showItems() {
        // The old views are removed first, so each item appears only once.
        itemBox.removeAllViews();
        for (MxUIBarButtonItem item : items) {
            TextView view = new TextView(getContext());
            // The item's id becomes the view id, so findViewById(id) on the bar reaches the button
            // that is shown.
            view.setId(item.id);
            view.setText(item.title);
            view.setGravity(android.view.Gravity.CENTER);
            // The back button's side padding is reused so that all bar buttons are spaced alike.
            view.setPadding(back.getPaddingStart(), 0, back.getPaddingEnd(), 0);
            view.setTextColor(ContextCompat.getColor(getContext(), item.enable ? R.color.mx_blue : R.color.text_gray));
            view.setEnabled(item.enable);
            view.setOnClickListener(v -> {
                // enable is read at tap time, so setEnable(false) stops taps even before the bar
                // is redrawn, though the button still looks enabled.
                if (item.enable && item.action != null) item.action.invoke(v);
            });
            // Each button is as wide as its text and as tall as the box.
            itemBox.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** A text button of the bar; its id finds it again. */
    public static class MxUIBarButtonItem {
        private final int id;
        private String title;
        private boolean enable;
        private MxUIBarItem.Action action;

        public MxUIBarButtonItem(int id, String title, boolean enable, MxUIBarItem.Action action) {
            this.id = id;
            this.title = title;
            this.enable = enable;
            this.action = action;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setAction(MxUIBarItem.Action action) {
            this.action = action;
        }
    }
}
