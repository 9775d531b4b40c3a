package com.belderix.bta.page.message.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belderix.bta.page.message.data.BaseMessageItemData;

import java.util.List;

/**
 * Hands a business's messages to its page on the main thread: 4097 first page, 4098 more, 4099
 * refresh begins, 4100 no more, 4101 marked read, 4102 empty; arg1 tells a failure (text in obj).
 */
public abstract class AHandler extends Handler {
    public static final int MSG_START = 4096;
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    protected final IMessageRecycleViewPullOpe ope;

    public AHandler(IMessageRecycleViewPullOpe ope) {
        super(Looper.getMainLooper());
        this.ope = ope;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        boolean failed = msg.arg1 == FAILURE;
        switch (msg.what) {
            case MSG_START:
                ope.onLoading();
                break;
            case 4097:
            case 4098:
                if (failed) {
                    ope.onLoadFailed((String) msg.obj);
                } else if (msg.what == 4097) {
                    ope.onFirstPage((List<BaseMessageItemData>) msg.obj);
                } else {
                    ope.onMorePage((List<BaseMessageItemData>) msg.obj);
                }
                break;
            case 4099:
                ope.onRefreshBegin();
                break;
            case 4100:
                ope.onNoMore();
                break;
            case 4101:
                ope.onMarkedRead(!failed);
                break;
            case 4102:
                ope.onEmpty();
                break;
        }
    }
}
