package com.belderix.bta.page.message.data;

/** A share offered to this account: status -1 waits for a reply, 1 accepted, 0 declined. */
public class ShareMessageItemData extends BaseMessageItemData {
    public static final int STATUS_PENDING = -1;
    public static final int STATUS_ACCEPTED = 1;

    public String recordId;
    public int status;
    public String description;
    public String targetId;
    public String gmtCreate;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_SHARE_MESSAGE;
    }
}
