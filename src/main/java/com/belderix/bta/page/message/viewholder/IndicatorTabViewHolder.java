/*
 * Holds the two views of a page-indicator tab, found once in the constructor, and rewrites both on
 * every setTabData call, so a recycled tab shows only what the latest data says.
 */
package com.belderix.bta.page.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.viewcomponent.PageIndicator;
import com.belderix.bta.page.message.data.IndicatorTabData;
import com.belderix.bta.page.message.utils.ResourceUtil;

/** A tab of the message center: its title, coloured when selected, and its unread count. */
public class IndicatorTabViewHolder extends PageIndicator.BaseTabViewHolder {
    private final TextView title;
    private final TextView badge;

    public IndicatorTabViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.message_tab_title);
        badge = itemView.findViewById(R.id.message_tab_badge);
    }

    /** All tabs are drawn alike, whatever their type. */
    public void setType(int tabID) {
    }

    @Override
    public void setTabData(Object data) {
        // Anything that is not an IndicatorTabData, null included, is drawn from a freshly
        // constructed IndicatorTabData with its default fields.
        IndicatorTabData tab = data instanceof IndicatorTabData ? (IndicatorTabData) data : new IndicatorTabData();
        title.setText(tab.tabTitle);
        title.setTextColor(ResourceUtil.getColor(tab.isSelected ? R.color.tab_selected : R.color.text_gray));
        badge.setText(String.valueOf(tab.tabMessageNum));
        // With 5 unread the badge reads "5" and shows; with 0 or less its text is still set, but
        // the badge is gone and takes no space.
        badge.setVisibility(tab.tabMessageNum > 0 ? View.VISIBLE : View.GONE);
    }
}
