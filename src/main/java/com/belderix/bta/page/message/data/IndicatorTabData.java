package com.belderix.bta.page.message.data;

/** One tab of the message center. */
public class IndicatorTabData {
    public boolean isSelected;
    public int tabMessageNum;
    public String tabTitle;
    public int tabID;
}
