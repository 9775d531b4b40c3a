package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.IMessageRecycleViewPullOpe;

/** The push message page. */
public interface IMessagePushFragmentOpe extends IMessageRecycleViewPullOpe {
}
