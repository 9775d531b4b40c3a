/*
 * A single static timer is shared by every caller. A new start cancels the earlier countdown, and
 * that countdown's listener hears nothing more, not even countDownComplete.
 */
package com.belderix.bta.aep.oa.page.task;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

/**
 * The wait before a verification code may be sent again: counts down the seconds on the main
 * thread. Starting it again restarts it; it stops when the page finishes.
 */
public class CountDownTask {
    public static final int SECONDS = 60;
    private static CountDownTimer timer;

    public static void startTimer(Context context, OnCountDownListener listener) {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    cancel();
                    return;
                }
                // Rounds to the nearest second. The first tick, at just under 60 000 ms left,
                // reports 60, and later ticks count down from there.
                listener.countDownOngoing(Math.round(millisUntilFinished / 1000f));
            }

            @Override
            public void onFinish() {
                listener.countDownComplete();
            }
        }.start();
    }
}
