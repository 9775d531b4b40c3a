package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.IMessageRecycleViewPullOpe;

/** The notify message page. */
public interface IMessageNotifyFragmentOpe extends IMessageRecycleViewPullOpe {
}
