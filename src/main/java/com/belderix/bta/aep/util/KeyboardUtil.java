/*
 * showInput gives the view focus before asking the input method for the keyboard, and skips
 * finishing pages; SHOW_IMPLICIT lets the system decline. hideInput hides the keyboard by the
 * view's window token. A null argument makes either call do nothing.
 */
package com.belderix.bta.aep.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for a field.
 */
public class KeyboardUtil {
    public static void showInput(View view, Activity activity) {
        if (view == null || activity == null || activity.isFinishing()) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInput(Activity activity, View view) {
        if (view == null || activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
