/*
 * Builds a bottom sheet in code: a vertical LinearLayout of centred TextView rows, placed in a
 * plain Dialog that is pinned to the bottom of the window at full width. The Builder collects the
 * title, items and two buttons. The constructor turns them into rows in a fixed order, whatever
 * order the setters ran in. Rows only call their listener, so closing the sheet is the listener's
 * job through dismiss.
 */
package com.belderix.bta.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belderix.bta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom of the screen: an optional title, the items, then the positive and the
 * negative button.
 */
public class MxBottomDialog {
    private final Dialog dialog;

    private MxBottomDialog(Builder b) {
        dialog = new Dialog(b.context);
        LinearLayout sheet = new LinearLayout(b.context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(ContextCompat.getColor(b.context, R.color.white));
        int gray = ContextCompat.getColor(b.context, R.color.text_gray);
        int main = ContextCompat.getColor(b.context, R.color.text_main);
        // TextUtils.isEmpty covers both null and "", so either one leaves the title row out.
        if (!TextUtils.isEmpty(b.title)) sheet.addView(row(b.context, b.title, gray, null));
        for (int i = 0; i < b.items.size(); i++) {
            // These are final copies for the lambda: position is the item's index in insertion
            // order, and the item's text goes out as the tag.
            final int position = i;
            final Item item = b.items.get(i);
            sheet.addView(row(b.context, item.text, item.color, v -> item.listener.onItemClick(this, item.text, position)));
        }
        // The positive row always uses the main text colour; only the negative row takes a colour
        // from the Builder.
        if (b.positiveText != null) sheet.addView(row(b.context, b.positiveText, main, v -> b.positive.onClick(this)));
        if (b.negativeText != null) {
            // Without setNegativeButtonColor, the negative row falls back to the same gray as the
            // title.
            int color = b.negativeColor != null ? b.negativeColor : gray;
            sheet.addView(row(b.context, b.negativeText, color, v -> b.negative.onClick(this)));
        }
        dialog.setContentView(sheet);
        // setLayout runs after setContentView, so the window spans the full width and takes only
        // the height of its rows.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView row(Context context, String text, int color, View.OnClickListener listener) {
        TextView row = new TextView(context);
        // 16 dp in pixels, cut toward zero: a density of 1.33 gives 21.28, so each side gets 21
        // px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setTextColor(color);
        // The title row receives a null listener here, so tapping it does nothing.
        row.setOnClickListener(listener);
        return row;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnClickListener {
        void onClick(MxBottomDialog dialog);
    }

    public interface OnItemClickListener {
        void onItemClick(MxBottomDialog dialog, String tag, int position);
    }

    private static class Item {
        final String text;
        final int color;
        final OnItemClickListener listener;

        Item(String text, int color, OnItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Kept in the order of the addItem calls, which is also the order of the rows on screen.
         */
        private final List<Item> items = new ArrayList<>();
        private String title;
        private String positiveText;
        private String negativeText;
        private Integer negativeColor;
        private OnClickListener positive;
        private OnClickListener negative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder addItem(String text, int color, OnItemClickListener listener) {
            items.add(new Item(text, color, listener));
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positive = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negative = listener;
            return this;
        }

        public Builder setNegativeButtonColor(int color) {
            negativeColor = color;
            return this;
        }

        public MxBottomDialog create() {
            return new MxBottomDialog(this);
        }
    }
}
