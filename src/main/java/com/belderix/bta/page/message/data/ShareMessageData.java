package com.belderix.bta.page.message.data;

import java.util.List;

/** A page of share messages as the cloud sends it. */
public class ShareMessageData {
    public List<ShareMessageItemData> data;
}
