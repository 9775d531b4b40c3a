/*
 * Supplies the message page indicator with one data entry per tab: title, tab id, selected flag
 * and unread count. The no-argument constructor builds four tabs from two resource arrays; the
 * other constructor copies a given list. Selection and counts change through
 * setCurrentSelectedTabPos, updateTabState and refreshTabItems, and each ends with
 * notifyDataSetStateRefresh so the indicator binds again.
 */
package com.belderix.bta.page.message.pagecontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.viewcomponent.PageIndicator;
import com.belderix.bta.page.message.data.IndicatorTabData;
import com.belderix.bta.page.message.data.MessageCountData;
import com.belderix.bta.page.message.viewholder.IndicatorTabViewHolder;

import java.util.ArrayList;
import java.util.List;

public class IndicatorTabAdapter extends PageIndicator.TabAdapter {

    /**
     * Indexed directly by tab position in bind, type and count lookups.
     */
    List<IndicatorTabData> tabDataList;

    /**
     * Compared with each entry's tabID, which comes from message_page_tabtype, in updateTabState.
     */
    public static final int tabid_devicemsg = 1;
    public static final int tabid_sharemsg = 2;
    public static final int tabid_notifymsg = 3;
    public static final int tabid_pushmsg = 4;

    /**
     * Defaults to 0, so initData marks the first tab selected.
     */
    private int mCurrentPosition = 0;


    public IndicatorTabAdapter() {
        initData();
    }

    /**
     * tabList must be non-null; its entries are held by reference, so later selection and count
     * changes also show in the caller's objects.
     */
    public IndicatorTabAdapter(int type, List<IndicatorTabData> tabList) {
        if (null == tabDataList) {
            tabDataList = new ArrayList<>();
        } else {
            tabDataList.clear();
        }
        tabDataList.addAll(tabList);
    }


    /**
     * Reads exactly four entries by index, so both resource arrays need at least four items. The
     * title and id at the same index form one tab.
     */
    private void initData() {
        String[] tabNames = AApplication.getInstance().getResources().getStringArray(R.array.message_page_tabtitle);
        int[] tabTypes = AApplication.getInstance().getResources().getIntArray(R.array.message_page_tabtype);
        tabDataList = new ArrayList<>();
        for (int index = 0; index < 4; index++) {
            IndicatorTabData indicatorTabData = new IndicatorTabData();
            indicatorTabData.isSelected = index == mCurrentPosition ? true : false;
            indicatorTabData.tabMessageNum = 0;
            indicatorTabData.tabTitle = tabNames[index];
            indicatorTabData.tabID = tabTypes[index];
            tabDataList.add(indicatorTabData);
        }
    }


    @Override
    public PageIndicator.BaseTabViewHolder onCreatTabViewHolder(Context context, ViewGroup viewGroup, int contentType, int tabID) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.ilop_message_indicator_tabview, viewGroup, false);
        IndicatorTabViewHolder viewHolder = new IndicatorTabViewHolder(convertView);
        viewHolder.setType(tabID);
        return viewHolder;
    }

    @Override
    public void onBindTabViewHolder(PageIndicator.BaseTabViewHolder viewHolder, int position) {
        // A null entry binds null tab data; a position outside the list still throws from get.
        if (tabDataList == null || tabDataList.get(position) == null) {
            viewHolder.setTabData(null);
            return;
        }
        viewHolder.setTabData(tabDataList.get(position));
    }

    @Override
    public int getTabType(int postion) {
        return tabDataList.get(postion).tabID;
    }


    @Override
    public int getTabCount() {
        return tabDataList == null ? 0 : tabDataList.size();
    }

    /**
     * 更新消息数量提示
     *
     * @param pos
     */
    public void refreshTabItems(int pos) {
        // pos is a list position, unlike updateTabState(int), which matches by tabID.
        tabDataList.get(pos).tabMessageNum = 0;
        notifyDataSetStateRefresh();
    }

    /**
     * Example: selectedPos 2 sets isSelected true only on entry 2, and false on entries 0, 1 and
     * 3.
     */
    public void setCurrentSelectedTabPos(int selectedPos) {
        mCurrentPosition = selectedPos;
        if (tabDataList != null && tabDataList.size() > 0) {
            for (int i = 0; i < tabDataList.size(); i++) {
                tabDataList.get(i).isSelected = i == mCurrentPosition ? true : false;
            }
        }

        notifyDataSetStateRefresh();
    }

    /**
     * The device count acts as a switch. With device 3 and share 5, only the device tab becomes 3.
     * With device -1 and share 5, the share, notify and push tabs take their counts and the device
     * tab is left alone. Any device value below -1 changes no count. data must be non-null when
     * the list has entries.
     */
    public void updateTabState(MessageCountData data) {
        if (tabDataList != null && tabDataList.size() > 0) {
            for (IndicatorTabData dataItem : tabDataList) {
                switch (dataItem.tabID) {
                    case tabid_devicemsg:
                        if (data.device > -1) {
                            dataItem.tabMessageNum = data.device;
                        }
                        break;
                    case tabid_sharemsg:
                        if (data.device == -1) {
                            dataItem.tabMessageNum = data.share;
                        }
                        break;
                    case tabid_notifymsg:
                        if (data.device == -1) {
                            dataItem.tabMessageNum = data.announcement;
                        }
                        break;
                    case tabid_pushmsg:
                        if (data.device == -1) {
                            dataItem.tabMessageNum = data.push;
                        }
                        break;
                }
            }
            notifyDataSetStateRefresh();
        }
    }

    /**
     * Clears the count of every entry whose tabID matches, then refreshes.
     */
    public void updateTabState(int tabid) {
        if (tabDataList != null && tabDataList.size() > 0) {
            for (IndicatorTabData dataItem : tabDataList) {
                if (dataItem.tabID == tabid) {
                    dataItem.tabMessageNum = 0;
                }
            }
            notifyDataSetStateRefresh();
        }
    }
}
