package com.belderix.bta.page.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.BaseMessageItemData;

/** A message row of the common layout: title, body and time. */
public class DeviceMessageItemHolder extends BaseItemHolder {
    private final View divider;
    private final TextView title;
    private final TextView body;
    private final TextView time;

    public DeviceMessageItemHolder(View itemView, int channelId) {
        super(itemView, channelId);
        divider = itemView.findViewById(R.id.message_item_divider);
        title = itemView.findViewById(R.id.message_item_title);
        body = itemView.findViewById(R.id.message_item_body);
        time = itemView.findViewById(R.id.message_item_time);
    }

    @Override
    public void updateItemData(BaseMessageItemData data) {
        if (data == null) return;
        divider.setVisibility(data.isNeedTopDivide ? View.VISIBLE : View.GONE);
        title.setText(data.title);
        body.setText(data.body);
        time.setText(data.footerDate);
    }
}
