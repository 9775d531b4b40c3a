/*
 * Binds one row of the device list: divider, icon, title, and on the right either an arrow in
 * single-choice mode or a choice icon in multi-choice mode. The adapter calls update for the row's
 * content and setChoiceState for the mode. The two deprecated methods keep the choice icon's
 * ticked state in the view's tag, where a non-null tag means ticked.
 */
package com.belderix.bta.page.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.ILog;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;

public class MyDeviceViewHolder extends RecyclerView.ViewHolder {

    View cutline;
    ImageView ivIcon;
    TextView title;

    ImageView ivArrow;
    ImageView ivChoice;

    MyDeviceViewHolder(View itemView) {
        super(itemView);
        cutline = itemView.findViewById(R.id.share_my_device_list_recycle_item_cutline);
        ivIcon = itemView.findViewById(R.id.share_my_device_list_recycle_item_icon);
        title = itemView.findViewById(R.id.share_my_device_list_recycle_item_title);
        ivArrow = itemView.findViewById(R.id.share_my_device_list_recycle_item_right_arrow);
        ivChoice = itemView.findViewById(R.id.share_my_device_list_recycle_item_right_device_choice);
    }

    /**
     * lastPosition hides the divider under the final row and shows it under every other row.
     */
    void update(ShareDevice device, boolean lastPosition) {

        //use this method to hid last position cutline
        if (lastPosition) {
            cutline.setVisibility(View.GONE);
        } else {
            cutline.setVisibility(View.VISIBLE);
        }

        // The default device icon serves as placeholder while loading and as the image when
        // loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);
        /*
         * load url icon
         *
         * error icon required
         */
        String url = device.getProductImage();
        // Falls back to the category image when the product image URL is null or empty.
        url = TextUtils.isEmpty(url) ? device.getCategoryImage() : url;

        Glide.with(itemView.getContext())
                .load(url)
                .apply(options)
                .into(ivIcon);


        // Here an empty nickname also falls back to the product name, because TextUtils.isEmpty
        // treats null and empty alike.
        if (!TextUtils.isEmpty(device.getNickName())) {
            title.setText(device.getNickName());
        } else {
            title.setText(device.getProductName());
        }
    }

    /**
     * MULTI shows the choice icon and hides the arrow; every other value, SINGLE included, does
     * the reverse.
     */
    public void setChoiceState(ChoiceType type) {
        if (type == ChoiceType.MULTI) {
            ivChoice.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
        } else {
            ivChoice.setVisibility(View.GONE);
            ivArrow.setVisibility(View.VISIBLE);
        }
    }

    @Deprecated
    public void setIvChoiceListener(ShareDeviceAdapter.OnItemChoiceClickListener listener, final int pos) {
        ivChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag works as a toggle: a null tag means this tap ticks the row. The icon is
                // flipped, the listener gets the row's new state, then the tag is stored; pos is
                // the position captured when the listener was set.
                Object tag = v.getTag();
                boolean nowSelect = tag == null;
                ILog.d("Holder", "tag: =" + tag + "   selected " + nowSelect);

                ivChoice.setImageResource(nowSelect ? R.drawable.icon_share_select : R.drawable.ilop_share_device_item_unchoice);
                listener.onItemChoiceClick(pos, nowSelect);

                if (nowSelect) {
                    v.setTag("tag");
                } else {
                    v.setTag(null);
                }
            }
        });
    }

    @Deprecated
    public void avoidRepeatUsed(boolean selected) {
        ivChoice.setImageResource(selected ? R.drawable.icon_share_select : R.drawable.ilop_share_device_item_unchoice);
        ivChoice.setTag(selected ? "tag" : null);
    }

    enum ChoiceType {
        SINGLE,
        MULTI;
    }
}
