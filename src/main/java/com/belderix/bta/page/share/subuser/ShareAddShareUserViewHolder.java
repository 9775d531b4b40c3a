/*
 * Binds the add-user row: update sets a click listener that opens ShareAddUserActivity with the
 * device's iotId, and setDivisionVisible lets the caller show or hide the divider line.
 */
package com.belderix.bta.page.share.subuser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.share.pojo.AddShareUser;
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity;
import com.belderix.bta.share.R;

/**
 * The "add user" row: opens sharing of the device for a result.
 */
public class ShareAddShareUserViewHolder extends RecyclerView.ViewHolder {
    private final View division;

    public ShareAddShareUserViewHolder(View itemView) {
        super(itemView);
        division = itemView.findViewById(R.id.share_add_share_user_list_recycle_item_cutline);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight
     * through.
     */
    public void setDivisionVisible(int visibility) {
        division.setVisibility(visibility);
    }

    public void update(AddShareUser addShareUser) {
        itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), ShareAddUserActivity.class);
            intent.putExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID, addShareUser.getIotId());
            ((Activity) v.getContext()).startActivityForResult(intent, ShareSubUserActivity.INTENT_ADD_SHARE_USER_REQUEST_CODE);
        });
    }
}
