/*
 * Binds one shared-device row: an icon, a description, a title and a divider above the row. The
 * icon uses the product image URL, or the category image when that is empty, and is loaded with
 * Glide, which shows the default device icon while loading and on error.
 */
package com.belderix.bta.page.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;

class SharedDeviceViewHolder extends RecyclerView.ViewHolder {
    private ImageView ivIcon;
    private TextView desc;
    private TextView title;
    private View cutline;

    SharedDeviceViewHolder(View itemView) {
        super(itemView);
        cutline = itemView.findViewById(R.id.share_shared_device_list_recycle_item_cutline);
        ivIcon = itemView.findViewById(R.id.share_shared_device_list_recycle_item_icon);
        desc = itemView.findViewById(R.id.share_shared_device_list_recycle_item_desc);
        title = itemView.findViewById(R.id.share_shared_device_list_recycle_item_title);
    }

    void update(ShareDevice device, boolean first) {
        // The first row hides its divider, so no line is drawn above the top entry.
        if (first) {
            cutline.setVisibility(View.GONE);
        } else {
            cutline.setVisibility(View.VISIBLE);
        }
        desc.setText(device.getDescription());
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);
        String picUrl = device.getProductImage();
        if (TextUtils.isEmpty(picUrl)) {
            picUrl = device.getCategoryImage();
        }
        Glide
                .with(itemView.getContext())
                .load(picUrl)
                .apply(options)
                .into(ivIcon);
        // The title prefers a non-empty nickname and otherwise falls back to the product name.
        if (!TextUtils.isEmpty(device.getNickName())) {
            title.setText(device.getNickName());
        } else {
            title.setText(device.getProductName());
        }
    }
}
