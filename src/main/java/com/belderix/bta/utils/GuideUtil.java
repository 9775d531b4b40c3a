/*
 * Starts HomeActivity from the given activity and leaves the caller open, so finishing it is up to
 * the caller.
 */
package com.belderix.bta.utils;

import android.app.Activity;
import android.content.Intent;

import com.belderix.bta.HomeActivity;

public class GuideUtil {
    /** After login: the main screen. */
    public static void routerToHomeFinnally(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }
}
