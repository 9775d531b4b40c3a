/*
 * Binds one sub-user row: the identity alias as the name, a description line and a divider that is
 * hidden on the first row. An empty alias shows an empty name.
 */
package com.belderix.bta.page.share.subuser;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.share.pojo.SubUser;
import com.belderix.bta.share.R;

public class ShareSubUserViewHolder extends RecyclerView.ViewHolder {
    View cutline;
    TextView username;
    TextView desc;

    public ShareSubUserViewHolder(@NonNull View itemView) {
        super(itemView);
        cutline = itemView.findViewById(R.id.share_sub_user_list_recycle_item_cutline);
        username = itemView.findViewById(R.id.share_sub_user_list_recycle_item_name);
        desc = itemView.findViewById(R.id.share_sub_user_list_recycle_item_desc);
    }

    public void update(SubUser subUser, boolean first) {
        if (TextUtils.isEmpty(subUser.getIdentityAlias())) {
            username.setText("");
        } else {
            username.setText(subUser.getIdentityAlias());
        }

        // The description is shown only when the modified-time field is non-empty; otherwise the
        // line is left blank, whatever getDescription holds.
        if (TextUtils.isEmpty(subUser.getGmtModified())) {
            desc.setText("");
        } else {
            desc.setText(subUser.getDescription());
        }

        // first is true for position 0, so no divider appears above the top row.
        if (first) {
            cutline.setVisibility(View.GONE);
        } else {
            cutline.setVisibility(View.VISIBLE);
        }
    }
}
