/*
 * Receives CountDownTask's seconds left, then its end.
 */
package com.belderix.bta.aep.oa.page.task;

public interface OnCountDownListener {
    void countDownOngoing(int count);

    void countDownComplete();
}
