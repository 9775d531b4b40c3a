package com.belderix.bta.page.message.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.message.data.BaseMessageItemData;

/**
 * A row of a message list; channelId is the tab of the list it is in.
 */
public abstract class BaseItemHolder extends RecyclerView.ViewHolder {
    protected final int channelId;

    public BaseItemHolder(View itemView, int channelId) {
        super(itemView);
        this.channelId = channelId;
    }

    public abstract void updateItemData(BaseMessageItemData data);
}
