/*
 * Holds the message list shown in a RecyclerView, which mixes date headers with share, push,
 * device and notify items. Each item's getItemDataType gives its view type. createItemHolder turns
 * that type into a layout and holder, and onBindViewHolder passes the item to the holder's
 * updateItemData. setDataList replaces the contents, addDataList appends and notifyShareMsgReply
 * patches one share item; each of them redraws the whole list. channelId is passed to every holder
 * created.
 */
package com.belderix.bta.page.message.pagecontrol.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.ShareMessageItemData;
import com.belderix.bta.page.message.viewholder.DateItemHolder;
import com.belderix.bta.page.message.viewholder.DeviceMessageItemHolder;
import com.belderix.bta.page.message.viewholder.NotifyMessageItemHolder;
import com.belderix.bta.page.message.viewholder.PushMessageItemHolder;
import com.belderix.bta.page.message.viewholder.ShareMessageItemHolder;

import java.util.ArrayList;
import java.util.List;

public class MessagePageRecycleViewPullAdapter extends RecyclerView.Adapter {
    public static final String TAG = "MessagePageRecycleViewPullAdapter";
    /**
     * Only cleared and refilled in place by the methods shown, never replaced by another list.
     */
    private List<BaseMessageItemData> dataList = new ArrayList<>();
    /**
     * Set by the int constructor and left at 0 by the no-argument one; passed to every holder.
     */
    private int channelId;

    /**
     * Read only when a push holder is created, so push holders made before the listener is set
     * stay without a click handler.
     */
    private OnItemClickListener itemClickListener;

    public MessagePageRecycleViewPullAdapter() {

    }

    public MessagePageRecycleViewPullAdapter(int type) {
        this.channelId = type;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    /**
     * Copies the entries into the internal list, so later changes to the caller's list are not
     * seen; a null argument empties the list.
     */
    public void setDataList(List<BaseMessageItemData> datalist) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        if (datalist != null) {
            dataList.addAll(datalist);
        }

        notifyDataSetChanged();
    }

    /**
     * A null argument is logged and ignored without a redraw. Example: after a first page of 20
     * entries, adding 20 more gives 40.
     */
    public void addDataList(List<BaseMessageItemData> dataListAdd) {
        if (dataListAdd == null) {
            ILog.e(TAG, "the datalist which will be add is null");
            return;
        }
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(dataListAdd);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int postion) {
        if (viewHolder == null || dataList == null)
            return;

        // Every holder made by createItemHolder extends BaseItemHolder, which makes this cast
        // hold.
        BaseItemHolder itemHolder = (BaseItemHolder) viewHolder;
        itemHolder.updateItemData(dataList.get(postion));
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list, a position past the end or a null entry all fall back to ITEM_DEFAULT,
        // which createItemHolder draws as a notify holder on the common layout.
        if (dataList == null || dataList.size() <= 0) {
            return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
        }

        if (position > (dataList.size() - 1)) {
            return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
        }

        BaseMessageItemData itemData = dataList.get(position);
        if (itemData == null) {
            return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
        }

        return itemData.getItemDataType().typeValue;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    //根据每个 viewType 创建所需的ViewHolder
    private BaseItemHolder createItemHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every layout is inflated with the application's base context rather than the parent's,
        // and attachToRoot is false, so RecyclerView attaches the view itself.
        BaseItemHolder itemHolder = null;
        BaseMessageItemData.ItemDataType itemType
                = BaseMessageItemData.ItemDataType.getValueType(viewType);
        switch (itemType) {
            case ITEM_SHARE_MESSAGE:
                View view_shareMessage = LayoutInflater
                        .from(AApplication.getInstance().getBaseContext())
                        .inflate(R.layout.ilop_message_itemview_share, viewGroup, false);
                itemHolder = new ShareMessageItemHolder(view_shareMessage, channelId);
                break;
            case ITEM_PUSH_MESSAGE:
                View view_pushMessage = LayoutInflater
                        .from(AApplication.getInstance().getBaseContext())
                        .inflate(R.layout.ilop_message_itemview_common, viewGroup, false);
                itemHolder = new PushMessageItemHolder(view_pushMessage, channelId);
                // The listener reference is captured when the holder is created. getLayoutPosition
                // is read at click time, so the reported position follows later shifts in the
                // list.
                if (itemClickListener != null) {
                    final BaseItemHolder finalItemHolder = itemHolder;
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(finalItemHolder.getLayoutPosition());
                        }
                    });
                }
                break;
            case ITEM_DEVICE_MESSAGE:
                View view_devMessage = LayoutInflater
                        .from(AApplication.getInstance().getBaseContext())
                        .inflate(R.layout.ilop_message_itemview_common, viewGroup, false);
                itemHolder = new DeviceMessageItemHolder(view_devMessage, channelId);
                break;
            case ITEM_NOTIFY_MESSAGE:
                View view_notifyMessage = LayoutInflater
                        .from(AApplication.getInstance().getBaseContext())
                        .inflate(R.layout.ilop_message_itemview_common, viewGroup, false);
                itemHolder = new NotifyMessageItemHolder(view_notifyMessage, channelId);
                break;
            case ITEM_DATEITEM:
                View view_dateitem = LayoutInflater
                        .from(AApplication.getInstance().getBaseContext())
                        .inflate(R.layout.ilop_message_itemview_date, viewGroup, false);
                itemHolder = new DateItemHolder(view_dateitem, channelId);
                break;
            case ITEM_DEFAULT:
                View view_default = LayoutInflater
                        .from(AApplication.getInstance().getBaseContext())
                        .inflate(R.layout.ilop_message_itemview_common, viewGroup, false);
                itemHolder = new NotifyMessageItemHolder(view_default, channelId);
                break;
        }
        return itemHolder;
    }


    public void notifyShareMsgReply(ShareMessageItemData messageItemDatas) {
        // Finds the first share item whose recordId equals the reply's, a comparison that also
        // treats two nulls as equal. Only status and description are copied. The redraw happens
        // even when nothing matched.
        if (null == messageItemDatas) {
            return;
        }
        List<BaseMessageItemData> items = getDataList();
        for (BaseMessageItemData itemData : items) {
            if (itemData instanceof ShareMessageItemData) {
                ShareMessageItemData temData = (ShareMessageItemData) itemData;
                if (TextUtils.equals(temData.recordId, messageItemDatas.recordId)) {
                    temData.status = messageItemDatas.status;
                    temData.description = messageItemDatas.description;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<BaseMessageItemData> getDataList() {
        // Returns the live internal list, not a copy; changes made through it need a notify call
        // before the list shows them.
        return dataList;
    }

    public void replyShareMessage() {

    }

}
