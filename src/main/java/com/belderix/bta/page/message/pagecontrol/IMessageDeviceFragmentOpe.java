package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.IMessageRecycleViewPullOpe;

/** The device message page. */
public interface IMessageDeviceFragmentOpe extends IMessageRecycleViewPullOpe {
}
