package com.belderix.bta.page.message.data;

/** A push message; a tap opens page_path. */
public class PushMessageData extends BaseMessageItemData {
    public String page_path;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_PUSH_MESSAGE;
    }
}
