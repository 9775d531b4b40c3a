package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.AHandler;

class MessageNotifyFragmentHandler extends AHandler {
    MessageNotifyFragmentHandler(IMessageNotifyFragmentOpe ope) {
        super(ope);
    }
}
