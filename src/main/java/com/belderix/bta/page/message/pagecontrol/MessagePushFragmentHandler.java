package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.AHandler;

class MessagePushFragmentHandler extends AHandler {
    MessagePushFragmentHandler(IMessagePushFragmentOpe ope) {
        super(ope);
    }
}
