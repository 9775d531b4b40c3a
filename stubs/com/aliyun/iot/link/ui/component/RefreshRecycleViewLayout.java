// Stand-in for the link UI kit's pull-to-refresh list: a SwipeRefreshLayout holding a status view
// whose content is a RecyclerView; the adapter is wrapped by the load-more adapter.
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;

public class RefreshRecycleViewLayout extends SwipeRefreshLayout {
    private final LinkStatusView statusView;
    private final RecyclerView recyclerView;
    private LoadMoreWrapperAdapter adapter;

    public RefreshRecycleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new LinkStatusView(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setId(R.id.link_status_content_view);
        statusView.addView(recyclerView, new LinkStatusView.LayoutParams(-1, -1));
        addView(statusView, new ViewGroup.LayoutParams(-1, -1));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter inner) {
        adapter = new LoadMoreWrapperAdapter(statusView, inner);
        recyclerView.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(LoadMoreWrapperAdapter.RequestLoadMoreListener listener) {
        if (adapter != null) adapter.setRequestLoadMoreListener(listener);
    }

    public void setEnableLoadMore(boolean enable) {
        if (adapter != null) adapter.setEnableLoadMore(enable);
    }

    public void loadMoreComplete() {
        if (adapter != null) adapter.loadMoreComplete();
    }

    public void loadMoreEnd() {
        if (adapter != null) adapter.loadMoreEnd(true);
    }

    public void showContentView() {
        statusView.showContentView();
    }

    public void showErrorView() {
        statusView.showErrorView();
    }

    public void setDefaultEmptyView(String info, Drawable icon) {
        statusView.setDefaultEmptyView(info, icon);
    }

    public void setDefaultErrorView(String errorContent, String retryContent, AbstractStatusView.OnRetryListener retryListener) {
        statusView.setDefaultErrorView(errorContent, retryContent, retryListener);
    }
}
