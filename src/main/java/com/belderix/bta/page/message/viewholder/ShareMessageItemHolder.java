/*
 * Binds one share-offer row each time updateItemData is called, rewriting every text, visibility
 * and click listener, so a recycled row keeps nothing from its last item. A tap on accept or
 * decline posts a ShareReplyEvent on the default EventBus carrying this holder's channel id, the
 * item's record id and the choice. Whoever subscribes to that event sends the reply.
 */
package com.belderix.bta.page.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.belderix.bta.event.ShareReplyEvent;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.ShareMessageItemData;

import org.greenrobot.eventbus.EventBus;

/** A share offered to this account: accept and decline while it waits, else its status. */
public class ShareMessageItemHolder extends BaseItemHolder {
    private final View divider;
    private final TextView description;
    private final TextView time;
    private final TextView status;
    private final View accept;
    private final View decline;

    public ShareMessageItemHolder(View itemView, int channelId) {
        super(itemView, channelId);
        divider = itemView.findViewById(R.id.message_item_divider);
        description = itemView.findViewById(R.id.message_item_body);
        time = itemView.findViewById(R.id.message_item_time);
        status = itemView.findViewById(R.id.message_share_status);
        accept = itemView.findViewById(R.id.message_share_accept);
        decline = itemView.findViewById(R.id.message_share_decline);
    }

    @Override
    public void updateItemData(BaseMessageItemData data) {
        // The cast requires that this holder is only ever handed ShareMessageItemData; any other
        // type throws ClassCastException here.
        ShareMessageItemData item = (ShareMessageItemData) data;
        divider.setVisibility(item.isNeedTopDivide ? View.VISIBLE : View.GONE);
        description.setText(item.description);
        time.setText(item.footerDate);
        boolean pending = item.status == ShareMessageItemData.STATUS_PENDING;
        accept.setVisibility(pending ? View.VISIBLE : View.GONE);
        decline.setVisibility(pending ? View.VISIBLE : View.GONE);
        status.setVisibility(pending ? View.GONE : View.VISIBLE);
        // Any status other than STATUS_ACCEPTED, pending included, gets the declined text; for a
        // pending item it is set but hidden by the line above.
        status.setText(item.status == ShareMessageItemData.STATUS_ACCEPTED ? R.string.message_share_accepted : R.string.message_share_declined);
        // Both lambdas capture this item, so each rebind replaces them and a tap always replies
        // for the record the row shows now.
        accept.setOnClickListener(v -> EventBus.getDefault().post(new ShareReplyEvent(channelId, item.recordId, true)));
        decline.setOnClickListener(v -> EventBus.getDefault().post(new ShareReplyEvent(channelId, item.recordId, false)));
    }
}
