/*
 * Passes its view and channel id straight to DeviceMessageItemHolder and overrides nothing, so
 * every binding step is the parent's.
 */
package com.belderix.bta.page.message.viewholder;

import android.view.View;

/** A notify message row, drawn like a device message. */
public class NotifyMessageItemHolder extends DeviceMessageItemHolder {
    public NotifyMessageItemHolder(View itemView, int channelId) {
        super(itemView, channelId);
    }
}
