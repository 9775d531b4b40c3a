package com.belderix.bta.page.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DateItemData;

/** The date heading a day's messages. */
public class DateItemHolder extends BaseItemHolder {
    public DateItemHolder(View itemView, int channelId) {
        super(itemView, channelId);
    }

    @Override
    public void updateItemData(BaseMessageItemData data) {
        ((TextView) itemView).setText(((DateItemData) data).date);
    }
}
