package com.belderix.bta.page.message.data;

/**
 * A row of a message list: its kind picks the row's layout.
 */
public abstract class BaseMessageItemData {
    public boolean isNeedTopDivide;
    public String footerDate;
    public String title;
    public String body;

    public abstract ItemDataType getItemDataType();

    public enum ItemDataType {
        ITEM_SHARE_MESSAGE(1), ITEM_PUSH_MESSAGE(2), ITEM_DEVICE_MESSAGE(3), ITEM_NOTIFY_MESSAGE(4), ITEM_DATEITEM(5), ITEM_DEFAULT(0);

        public final int typeValue;

        ItemDataType(int typeValue) {
            this.typeValue = typeValue;
        }

        public static ItemDataType getValueType(int value) {
            for (ItemDataType type : values()) {
                if (type.typeValue == value) return type;
            }
            return ITEM_DEFAULT;
        }
    }
}
