// Stand-in for the logutils library: android.util.Log behind a switch.
package com.apkfuns.logutils;

import android.util.Log;

public class LogUtils {
    private static final LogConfig CONFIG = new LogConfig();

    public static LogConfig getLogConfig() {
        return CONFIG;
    }

    public static void d(Object msg) {
        if (CONFIG.allow) Log.d("LogUtils", String.valueOf(msg));
    }

    public static class LogConfig {
        boolean allow = true;

        public LogConfig configAllowLog(boolean allow) {
            this.allow = allow;
            return this;
        }
    }
}
