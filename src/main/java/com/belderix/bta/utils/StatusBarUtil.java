/*
 * Window helpers for edge-to-edge pages. setTranslucentStatus lets content draw under a
 * transparent status bar, and setRootViewFitsSystemWindows gives that space back to the page's
 * root. The remaining helpers set the bar's colour, its icon shade, and read its height.
 */
package com.belderix.bta.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Lets the page's root view leave room for the status bar; does nothing before setContentView. */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        if (root != null) root.setFitsSystemWindows(fitSystemWindows);
    }

    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor is ignored while FLAG_TRANSLUCENT_STATUS is set and works only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, hence the clear and add around it; colour 0 is fully
        // transparent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
    }

    /** Dark status bar icons (for a light bar) or light ones; true when the system applied it. */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Starting from the current flags keeps the fullscreen layout bits set by
        // setTranslucentStatus; only the light-status-bar bit is switched.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns the platform dimen in pixels, or 0 when the platform defines none.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
