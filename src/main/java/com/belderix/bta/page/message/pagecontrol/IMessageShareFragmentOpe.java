package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.IMessageRecycleViewPullOpe;
import com.belderix.bta.page.message.data.ShareMessageItemData;

/** The share notice page; a reply gives the notice as it now is, or an error text. */
public interface IMessageShareFragmentOpe extends IMessageRecycleViewPullOpe {
    void onShareReplied(ShareMessageItemData data, String error);
}
