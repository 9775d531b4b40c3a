/*
 * Delivers every message sent to it, on the main looper, to the one MessageHandler given at
 * construction, so the page's handleMessage always runs on the main thread.
 */
package com.belderix.bta.page.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that hands its messages to a page.
 */
public class CommonHandler extends Handler {
    private final MessageHandler messageHandler;

    public CommonHandler(MessageHandler messageHandler) {
        super(Looper.getMainLooper());
        this.messageHandler = messageHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        messageHandler.handleMessage(msg);
    }

    public interface MessageHandler {
        void handleMessage(Message msg);
    }
}
