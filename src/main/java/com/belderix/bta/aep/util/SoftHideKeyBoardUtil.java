/*
 * A global layout listener on the content frame runs fit after each layout pass, against the
 * frame's first child, which is the page root. fit requests layout only when the height changes,
 * so its own layout pass does not set it off again.
 */
package com.belderix.bta.aep.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Under a translucent status bar the window does not resize for the keyboard: this shortens the
 * page's root view to the part the keyboard leaves visible. It may be called before setContentView.
 */
public class SoftHideKeyBoardUtil {
    public static void assistActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> fit(content.getChildAt(0)));
    }

    private static void fit(View page) {
        if (page == null) return;
        Rect visible = new Rect();
        page.getWindowVisibleDisplayFrame(visible);
        int full = page.getRootView().getHeight();
        // A quarter of the screen or more hidden at the bottom means the keyboard is up.
        int height = full - visible.bottom > full / 4 ? visible.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams params = page.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            page.requestLayout();
        }
    }
}
