// Stand-in for the link UI kit's load-more adapter: wraps the list's adapter, asks its listener for
// the next page when the last row is bound, and switches its status view to the empty view when a
// change leaves no rows (back to the content otherwise).
package com.aliyun.iot.link.ui.component.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;

public class LoadMoreWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AbstractStatusView statusView;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private RequestLoadMoreListener listener;
    private boolean enabled = true;
    private boolean loading;
    private boolean end;

    @SuppressWarnings("unchecked")
    public LoadMoreWrapperAdapter(AbstractStatusView statusView, RecyclerView.Adapter inner) {
        this.statusView = statusView;
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                if (inner.getItemCount() == 0) statusView.showEmptyView();
                else statusView.showContentView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
    }

    public void setRequestLoadMoreListener(RequestLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        enabled = enable;
        end = false;
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    /** No more pages until load-more is enabled again. */
    public void loadMoreEnd(boolean gone) {
        loading = false;
        end = true;
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position);
        if (position == getItemCount() - 1 && enabled && !end && !loading && listener != null) {
            loading = true;
            listener.onLoadMoreRequested();
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
