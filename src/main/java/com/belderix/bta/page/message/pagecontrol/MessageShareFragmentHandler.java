package com.belderix.bta.page.message.pagecontrol;

import android.os.Message;

import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.data.ShareMessageItemData;

/** Adds 4103, the reply to a share, to the list messages. */
class MessageShareFragmentHandler extends AHandler {
    MessageShareFragmentHandler(IMessageShareFragmentOpe ope) {
        super(ope);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 4103) {
            super.handleMessage(msg);
        } else if (msg.arg1 == FAILURE) {
            ((IMessageShareFragmentOpe) ope).onShareReplied(null, (String) msg.obj);
        } else {
            ((IMessageShareFragmentOpe) ope).onShareReplied((ShareMessageItemData) msg.obj, null);
        }
    }
}
