/*
 * Plain holder whose two counts start at 0 until a caller fills them.
 */
package com.belderix.bta.page.mine.home.bean;

/**
 * Unread messages of the message center and devices with new firmware.
 */
public class MineMessageCounter {
    public int unreadMsgCount;
    public int firmwareCount;
}
