// Stand-in for the IoT SDK's thread pool helpers: MainThreadHandler runs work on the main looper.
package com.aliyun.iot.aep.sdk.threadpool;

import android.os.Handler;
import android.os.Looper;

public class ThreadPool {
    public static class MainThreadHandler {
        private static final MainThreadHandler INSTANCE = new MainThreadHandler();
        private final Handler handler = new Handler(Looper.getMainLooper());

        public static MainThreadHandler getInstance() {
            return INSTANCE;
        }

        public void post(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
