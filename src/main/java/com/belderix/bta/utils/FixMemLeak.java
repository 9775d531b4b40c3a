/*
 * Looks up the system's static gesture-boost manager by reflection and clears its mContext field
 * when that field holds the given context, so the page can be collected. It runs only when
 * Build.MANUFACTURER matches the string checked below.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * On Huawei phones the system's GestureBoostManager keeps the last page as a static reference:
 * drop it when that page goes.
 */
public class FixMemLeak {
    public static void fixHuaweiLeak(Context context) {
        if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) return;
        try {
            Class<?> manager = Class.forName("android.gestureboost.GestureBoostManager");
            Field instance = manager.getDeclaredField("sGestureBoostManager");
            instance.setAccessible(true);
            Field owner = manager.getDeclaredField("mContext");
            owner.setAccessible(true);
            Object boost = instance.get(null);
            // The check is by identity, so another page's context is left alone; the manager is a
            // static field, hence get(null).
            if (boost != null && owner.get(boost) == context) owner.set(boost, null);
        } catch (Exception ignored) {
            // not this system's class
        }
    }
}
