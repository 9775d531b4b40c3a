/*
 * Wraps a platform AlertDialog built once from a Builder's fields. The Builder collects texts,
 * listeners and a colour, and create() turns them into the dialog inside the constructor. show,
 * dismiss and isShowing forward to that dialog. Listeners receive the MxAlertDialog rather than
 * the platform dialog, so they call this class's methods.
 */
package com.belderix.bta.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Confirmation dialog with a title, an optional message and up to two buttons.
 */
public class MxAlertDialog {
    private final AlertDialog dialog;

    private MxAlertDialog(Builder builder) {
        AlertDialog.Builder b = new AlertDialog.Builder(builder.context).setTitle(builder.title).setMessage(builder.message);
        // A button is added only when its text was set; a listener given without text adds
        // nothing.
        if (builder.negativeText != null) {
            b.setNegativeButton(builder.negativeText, (d, which) -> {
                // With a null listener the tap is left to the platform button, which closes the
                // dialog.
                if (builder.negative != null) builder.negative.onClick(this);
            });
        }
        if (builder.positiveText != null) {
            b.setPositiveButton(builder.positiveText, (d, which) -> {
                if (builder.positive != null) builder.positive.onClick(this);
            });
        }
        dialog = b.create();
        if (builder.negativeColor != null) {
            // getButton returns the button only once the dialog is shown, so the colour is applied
            // in the on-show listener instead of here.
            dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(builder.negativeColor));
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface OnClickListener {
        void onClick(MxAlertDialog dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String negativeText;
        private String positiveText;
        private OnClickListener negative;
        private OnClickListener positive;
        /**
         * The value is boxed so that null means keeping the theme's button colour.
         */
        private Integer negativeColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negative = listener;
            return this;
        }

        public Builder setNegativeButtonTextColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positive = listener;
            return this;
        }

        public MxAlertDialog create() {
            return new MxAlertDialog(this);
        }
    }
}
