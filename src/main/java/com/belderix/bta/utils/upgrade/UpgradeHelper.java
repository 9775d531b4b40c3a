/*
 * Reads and writes strings in its own "upgrade_helper" preferences file through the application
 * instance, so SpUtil.clean leaves them in place. getString returns def when the key is missing.
 */
package com.belderix.bta.utils.upgrade;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * App-wide values that outlive a login (e.g. the push client id).
 */
public class UpgradeHelper {
    private static android.content.SharedPreferences sp() {
        return AApplication.getInstance().getSharedPreferences("upgrade_helper", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
