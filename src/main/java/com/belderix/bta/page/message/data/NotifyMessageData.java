package com.belderix.bta.page.message.data;

import java.util.List;

/** A page of notify messages as the cloud sends it. */
public class NotifyMessageData {
    public List<NotifyMessageItemData> data;
}
