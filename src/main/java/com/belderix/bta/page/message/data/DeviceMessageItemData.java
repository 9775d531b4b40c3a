package com.belderix.bta.page.message.data;

/** A device alarm message; gmtCreate is in ms. */
public class DeviceMessageItemData extends BaseMessageItemData {
    public String id;
    public String gmtCreate;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_DEVICE_MESSAGE;
    }
}
