/*
 * Passes its status view and inner adapter straight to the link UI kit's adapter of the same
 * simple name, which is why the superclass is written with its full package.
 */
package com.belderix.bta.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;

/**
 * The load-more wrapper of RefreshLeftWipeRecycleView: the link UI kit's, with the list as its
 * status view.
 */
public class LoadMoreWrapperAdapter extends com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter {
    public LoadMoreWrapperAdapter(AbstractStatusView statusView, RecyclerView.Adapter inner) {
        super(statusView, inner);
    }
}
