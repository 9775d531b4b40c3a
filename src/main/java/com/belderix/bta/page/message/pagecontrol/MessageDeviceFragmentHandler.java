package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.AHandler;

class MessageDeviceFragmentHandler extends AHandler {
    MessageDeviceFragmentHandler(IMessageDeviceFragmentOpe ope) {
        super(ope);
    }
}
