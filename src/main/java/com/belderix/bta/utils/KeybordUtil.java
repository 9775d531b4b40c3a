/*
 * Hands the activity to CommonUtil's Kotlin object, which Java reaches through INSTANCE, to hide
 * the soft keyboard.
 */
package com.belderix.bta.utils;

import android.app.Activity;

import belderix.sdk.ilop.belderix_component.utils.CommonUtil;

public class KeybordUtil {
    /** Hides the soft keyboard of the focused view. */
    public static void closeKeybord(Activity activity) {
        CommonUtil.INSTANCE.hideSoftInput(activity);
    }
}
