package com.belderix.bta.page.message.data;

/** An announcement; gmtCreate is in ms. */
public class NotifyMessageItemData extends BaseMessageItemData {
    public String id;
    public String gmtCreate;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_NOTIFY_MESSAGE;
    }
}
