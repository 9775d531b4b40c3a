/*
 * Shows a device's sub-users followed by one trailing add-user row. setList keeps the list it is
 * given, appends an AddShareUser as its last element and refreshes the view. getItemViewType tells
 * rows apart by element class: SubUser rows bind through ShareSubUserViewHolder, and the
 * AddShareUser row binds through ShareAddShareUserViewHolder. The add row's divider is hidden when
 * it is the only row. Long presses report the bound position to the listener.
 */
package com.belderix.bta.page.share.subuser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.ILog;
import com.belderix.bta.page.share.pojo.AddShareUser;
import com.belderix.bta.page.share.pojo.SubUser;
import com.belderix.bta.share.R;

import java.util.ArrayList;
import java.util.List;

public class ShareSubUserAdapter extends RecyclerView.Adapter {
    /**
     * View-type ids returned by getItemViewType and switched on when creating and binding holders.
     */
    public static final int SHARE_NORMAL_USER = 1;
    public static final int SHARE_ADD_USER = 2;

    private Context context;
    private List list;
    /**
     * Copied into each add row that setList creates. It is null when the one-argument constructor
     * is used.
     */
    private String iotId;

    public ShareSubUserAdapter(Context context) {
        this.context = context;
    }

    OnItemLongClickListener onItemLongClickListener;
    void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    ShareSubUserAdapter(Context context,String iotId) {
        this.context = context;
        this.iotId=iotId;
    }

    /**
     * Keeps the passed list itself, not a copy, and appends the add row to it, so the caller's
     * list grows by one. With null, the cleared internal list is reused and only the add row
     * remains. The list kept already (passed again, or from getList) keeps its rows and gets no
     * second add row.
     */
    public void setList(List list) {
        if (this.list == null) {
            this.list = new ArrayList();
        }
        if (list != this.list) {
            this.list.clear();
        } else if (!list.isEmpty() && list.get(list.size() - 1) instanceof AddShareUser) {
            list.remove(list.size() - 1);
        }
        if (list != null) {
            this.list = list;
        }

        //添加按钮显示
        AddShareUser addDeviceButton = new AddShareUser();
        addDeviceButton.setIotId(iotId);
        this.list.add(addDeviceButton);
        this.notifyDataSetChanged();
    }

    public List getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SHARE_NORMAL_USER:
                View sub_view_normal = LayoutInflater.from(context).inflate(R.layout.share_sub_user_list_recycler_item, null);
                return new ShareSubUserViewHolder(sub_view_normal);
            case SHARE_ADD_USER:
                ILog.e("ShareSubUserAdapter","size: "+this.list.size());
                View sub_view_add = LayoutInflater.from(context).inflate(R.layout.share_add_share_user_list_recycler_item, null);
                ShareAddShareUserViewHolder holder = new ShareAddShareUserViewHolder(sub_view_add);

                // 只有添加按钮的时候不显示线
                holder.setDivisionVisible(this.list.size() > 1 ? View.VISIBLE : View.GONE);

                return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case SHARE_NORMAL_USER:
                ShareSubUserViewHolder shareSubUserViewHolder = (ShareSubUserViewHolder)holder;
                SubUser subUser = (SubUser) list.get(position);
                // Position 0 is the first sub-user, whose divider is hidden.
                shareSubUserViewHolder.update(subUser, position == 0);
                break;
            case SHARE_ADD_USER:
                AddShareUser addShareUser = (AddShareUser)list.get(position);

                ShareAddShareUserViewHolder shareAddShareUserViewHolder = (ShareAddShareUserViewHolder) holder;
                shareAddShareUserViewHolder.update(addShareUser);
                // 只有添加按钮的时候不显示线 (a holder may be bound again after the list changed)
                shareAddShareUserViewHolder.setDivisionVisible(this.list.size() > 1 ? View.VISIBLE : View.GONE);
                break;
                default:
        }


        if (onItemLongClickListener != null) {
            // A new listener is attached on each bind and captures the position at bind time, so a
            // rebind replaces any stale position.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof SubUser) {
            return SHARE_NORMAL_USER;
        }
        if (list.get(position) instanceof AddShareUser) {
            return SHARE_ADD_USER;
        }
        // An element of any other class falls back to the normal-user type.
        return SHARE_NORMAL_USER;
    }

    @Override
    public int getItemCount() {
        // Until setList is first called, the list is null and no rows are shown.
        if (list == null) {
            return 0;
        }
        ILog.d("ShareSubUserAdapter", "getItemCount() - size: "+list.size());
        return list.size();
    }


    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

}
