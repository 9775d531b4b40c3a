package com.belderix.bta.page.message.data;

/** Unread counts per tab; device -1 means the counts of the other tabs. */
public class MessageCountData {
    public int device;
    public int share;
    public int announcement;
    public int push;
}
