package com.belderix.bta.page.message.base;

import com.belderix.bta.page.message.data.BaseMessageItemData;

import java.util.List;

/**
 * What a message page shows for its list's handler messages.
 */
public interface IMessageRecycleViewPullOpe {
    void onRefreshBegin();

    void onLoading();

    void onFirstPage(List<BaseMessageItemData> list);

    /** The next page, or null when it held nothing. */
    void onMorePage(List<BaseMessageItemData> list);

    void onLoadFailed(String error);

    void onNoMore();

    void onEmpty();

    void onMarkedRead(boolean success);
}
