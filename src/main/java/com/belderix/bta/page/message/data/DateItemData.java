package com.belderix.bta.page.message.data;

/** The date heading the messages of one day. */
public class DateItemData extends BaseMessageItemData {
    public String date;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_DATEITEM;
    }
}
