// Stand-in for the push SDK's logger: writes to the Android log.
package com.aliyun.iot.push.utils;

import android.util.Log;

public class ALog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
