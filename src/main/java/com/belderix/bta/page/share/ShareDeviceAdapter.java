/*
 * Backs a RecyclerView of ShareDevice rows where every row uses the one view type held in type,
 * either the shared-device or the my-device layout. Selection is kept outside the items in
 * checkStates, keyed by adapter position, with selectedCount counting checked rows up to
 * MAX_SELECTED_COUNT; setChoiceType, clearList and setList reset both, while addList leaves them.
 * Click handling is wired in onBindViewHolder: in MULTI mode a my-device row toggles its check
 * mark, otherwise rows report plain clicks, and long clicks are reported only outside MULTI mode.
 */
package com.belderix.bta.page.share;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Checked flag per adapter position; only consulted for MY_DEVICE rows.
     */
    private SparseBooleanArray checkStates;
    private List<ShareDevice> list;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemChoiceClickListener onItemChoiceClickListener;
    private MyDeviceViewHolder.ChoiceType choiceType;
    /**
     * Number of true entries put into checkStates by clicks; the click handler keeps it within 0
     * to MAX_SELECTED_COUNT.
     */
    private int selectedCount;
    private static final int MAX_SELECTED_COUNT = 20;
    /**
     * Returned for every position by getItemViewType; setType does not trigger a rebind, so rows
     * already bound keep their old layout.
     */
    private int type;

    ShareDeviceAdapter(Context context) {
        checkStates = new SparseBooleanArray();
        list = new ArrayList<>();
        choiceType = MyDeviceViewHolder.ChoiceType.SINGLE;
        selectedCount = 0;
        type = ShareBusiness.MY_DEVICE;
        this.context = context;
    }

    /**
     * Switching choice mode clears each item's selected flag as well as the position-based checks,
     * then rebinds all rows so click and long-click handlers match the new mode.
     */
    void setChoiceType(MyDeviceViewHolder.ChoiceType choiceType) {
        //清除已有状态
        this.choiceType = choiceType;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
        }
        selectedCount = 0;
        checkStates.clear();
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    void clearList() {
        list.clear();
        selectedCount = 0;
        checkStates.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and announces only the inserted range; a null list is ignored, and
     * existing check states stay valid because earlier rows keep their positions.
     */
    void addList(List<ShareDevice> list) {
        if (list == null) {
            return;
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        int changeStart = this.list.size();
        this.list.addAll(list);
        notifyItemRangeInserted(changeStart, list.size());
    }

    public List<ShareDevice> getList() {
        return list;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes the caller makes to it show up
     * here; null is ignored and leaves the old list and selection in place.
     */
    void setList(List<ShareDevice> list) {
        if (list == null) {
            return;
        }
        selectedCount = 0;
        checkStates.clear();
        this.list = list;
        notifyDataSetChanged();
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    void setOnItemChoiceClickListener(OnItemChoiceClickListener onItemChoiceClickListener) {
        this.onItemChoiceClickListener = onItemChoiceClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case ShareBusiness.SHARED_DEVICE:
                return new SharedDeviceViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.share_shared_device_list_recycle_item, null));
            case ShareBusiness.MY_DEVICE:
                return new MyDeviceViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.share_my_device_list_recycle_item, null));
            default:
                return new SharedDeviceViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.share_shared_device_list_recycle_item, null));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int bindPosition) {
        // The holder's current adapter position is used instead of bindPosition, and this value is
        // captured by the click listeners created below.
        final int position = viewHolder.getAdapterPosition();
        switch (getItemViewType(position)) {
            case ShareBusiness.SHARED_DEVICE:
                ((SharedDeviceViewHolder) viewHolder).update(list.get(position), position == 0);
                break;
            case ShareBusiness.MY_DEVICE:
                MyDeviceViewHolder myDeviceViewHolder = (MyDeviceViewHolder) viewHolder;
                // Positions never checked default to false, so a fresh list shows every row
                // unchecked.
                boolean checked = checkStates.get(position, false);
                myDeviceViewHolder.ivChoice.setImageResource(checked ? R.drawable.icon_share_select : R.drawable.ilop_share_device_item_unchoice);
                myDeviceViewHolder.setChoiceState(choiceType);
                myDeviceViewHolder.update(list.get(position), position == 0);
                break;
            default:
                ((SharedDeviceViewHolder) viewHolder).update(list.get(position), position == 0);
                break;
        }

        if (getItemViewType(position) == ShareBusiness.MY_DEVICE && choiceType == MyDeviceViewHolder.ChoiceType.MULTI) {
            MyDeviceViewHolder deviceViewHolder = (MyDeviceViewHolder) viewHolder;
            deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the stored check. Example: with 20 rows checked, tapping an
                    // unchecked row only shows the max tip, while tapping a checked row unchecks
                    // it and drops the count to 19.
                    boolean nextChecked = !checkStates.get(position, false);
                    if (nextChecked && selectedCount == MAX_SELECTED_COUNT) {
                        LinkToast.makeText(view.getContext(), R.string.share_max_tip).show();
                    } else {
                        // The listener hears the new state before it is stored.
                        if (onItemChoiceClickListener != null) {
                            onItemChoiceClickListener.onItemChoiceClick(position, nextChecked);
                        }
                        checkStates.put(position, nextChecked);
                        deviceViewHolder.ivChoice.setImageResource(nextChecked ? R.drawable.icon_share_select : R.drawable.ilop_share_device_item_unchoice);
                        if (nextChecked) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                    }
                }
            });
        } else {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }
        // Long clicks are cleared in MULTI mode or when no listener is set, so a recycled view
        // never keeps a long-click handler from an earlier binding.
        if (onItemLongClickListener != null && choiceType != MyDeviceViewHolder.ChoiceType.MULTI) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
            });
        } else {
            viewHolder.itemView.setOnLongClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: the whole list shares one type.
        return type;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }


    public interface OnItemLongClickListener {

        void onItemLongClick(int position);
    }

    public interface OnItemChoiceClickListener {
        void onItemChoiceClick(int position, boolean isChoiced);
    }

}
