/*
 * A pull-to-refresh container whose single child is a status view that switches between content,
 * empty, error and loading states, with a swipe-capable recycler list placed in its content slot.
 * The constructor styles the refresh spinner first and then builds this view tree. Any adapter
 * given is wrapped in a load-more adapter, and the load-more listener and enable flag are dropped
 * unless setAdapter has already created that wrapper. A refresh first completes any load-more
 * still in progress and then calls the caller's listener. Most status calls are passed to the
 * status view, while the timed showLoading and dismissLoading call LoadingCompact directly.
 */
package com.belderix.bta.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.R;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;

/**
 * RecycleView list封装, 使用方法：
 *
 *   baseView.setAdapter(adapter);
 *   baseView.setEnableLoadMore(true);
 *   baseView.setOnRefreshListener(this);
 *   baseView.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
 *       @Override
 *       public void onLoadMoreRequested() {
 *       }
 *   });
 */
public class RefreshLeftWipeRecycleView extends SwipeRefreshLayout implements AbstractStatusView {

    private LinkStatusView linkStatusView = null;
    private LeftWipeRecyclerView recyclerView = null;
    private LoadMoreWrapperAdapter loadMoreWrapperAdapter = null;
    private LoadMoreWrapperAdapter.RequestLoadMoreListener onLoadMoreListener = null;
    public RefreshLeftWipeRecycleView(Context context) {
        this(context, null);
    }

    public RefreshLeftWipeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styling runs before findSubViews, so the spinner is configured before any child exists.
        applyStyle();
        findSubViews();
    }

    private void applyStyle() {
        // The spinner moves from a start offset of 0 to an end offset of 24dp converted to pixels,
        // so a display density of 3 gives 72 px.
        this.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics()));
        this.setColorSchemeColors(0xff0079ff);
        this.setSize(SwipeRefreshLayout.DEFAULT);
        this.setProgressBackgroundColorSchemeColor(0xffffffff);
    }

    private void findSubViews() {
        this.linkStatusView = new LinkStatusView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.linkStatusView.setLayoutParams(layoutParams);
        // The status view is the only child added here, so SwipeRefreshLayout uses it as the
        // target that the pull gesture acts on.
        this.addView(this.linkStatusView);

        // The status view is passed as parent only so the layout's params can be resolved, and
        // attachToRoot is false because the list is inserted by hand below.
        this.recyclerView = (LeftWipeRecyclerView) LayoutInflater.from(getContext()).inflate(com.belderix.bta.component.R.layout.leftwipe_recyclerview,
                this.linkStatusView, false);
        // The id from the component library's resources replaces any id set in the inflated
        // layout.
        this.recyclerView.setId(R.id.link_status_content_view);
        // The list spans the full width but its height wraps its content inside the full-size
        // status view.
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        this.recyclerView.setLayoutParams(contentLp);
        // Index 0 puts the list before any children the status view already holds, so it is drawn
        // beneath them.
        this.linkStatusView.addView(this.recyclerView, 0);
    }

    public LeftWipeRecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        // The caller's listener is always wrapped. If it is null, the wrapper still receives
        // refresh events but does nothing.
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    //下拉刷新的时候如果加载更多正在显示，则加载更多取消
                    if (loadMoreWrapperAdapter != null) {
                        // Completing load-more only while it is loading stops a load-more and a
                        // pull-to-refresh from running at the same time.
                        if (loadMoreWrapperAdapter.isLoading()) {
                            loadMoreWrapperAdapter.loadMoreComplete();
                        }
                    }
                    listener.onRefresh();
                }
            }
        });
    }

    public LoadMoreWrapperAdapter getAdapter() {
        return loadMoreWrapperAdapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            // Each non-null adapter gets a new wrapper, and the previous wrapper's load-more
            // listener and enable flag do not carry over, so set them again afterwards. A null
            // adapter is ignored and the current wrapper stays in place.
            this.loadMoreWrapperAdapter = new LoadMoreWrapperAdapter(this, adapter);
            recyclerView.setAdapter(loadMoreWrapperAdapter);
        }
    }

    public void setOnLoadMoreListener(LoadMoreWrapperAdapter.RequestLoadMoreListener onLoadMoreListener) {
        // Before setAdapter this call is a no-op and the listener is not stored anywhere.
        if (loadMoreWrapperAdapter != null) {
            loadMoreWrapperAdapter.setRequestLoadMoreListener(onLoadMoreListener);
        }
    }

    public void setEnableLoadMore(boolean enable) {
        // As with the listener, the enable flag is lost if this is called before setAdapter.
        if (loadMoreWrapperAdapter != null) {
            loadMoreWrapperAdapter.setEnableLoadMore(enable);
        }
    }

    public void loadMoreComplete() {
        if (loadMoreWrapperAdapter != null) {
            loadMoreWrapperAdapter.loadMoreComplete();
        }
    }

    public void loadMoreEnd() {
        if (loadMoreWrapperAdapter != null) {
            // The wrapper is always passed true here; callers cannot choose another value through
            // this method.
            loadMoreWrapperAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void showContentView() {
        this.linkStatusView.showContentView();
    }


    @Override
    public void customizeEmptyView(View cusEmptyView, FrameLayout.LayoutParams lp) {
        this.linkStatusView.customizeEmptyView(cusEmptyView, lp);
    }

    @Override
    public void showEmptyView() {
        this.linkStatusView.showEmptyView();
    }

    @Override
    public void setDefaultEmptyView(String info) {
        this.linkStatusView.setDefaultEmptyView(info);
    }


    @Override
    public void setDefaultEmptyView(int iconResId) {
        this.linkStatusView.setDefaultEmptyView(iconResId);
    }

    @Override
    public void setDefaultEmptyView(int iconResId, int infoResId) {
        this.linkStatusView.setDefaultEmptyView(iconResId, infoResId);
    }

    @Override
    public void setDefaultEmptyView(String info, Drawable iconResDrawable) {
        this.linkStatusView.setDefaultEmptyView(info, iconResDrawable);
    }

    @Override
    public void showErrorView() {
        this.linkStatusView.showErrorView();
    }


    @Override
    public void customizeErrorView(View cusErrorView, FrameLayout.LayoutParams lp) {
        this.linkStatusView.customizeErrorView(cusErrorView, lp);
    }

    @Override
    public void setDefaultErrorView(int iconResId, int infoResId, OnRetryListener retryListener) {
        this.linkStatusView.setDefaultErrorView(iconResId, infoResId, retryListener);
    }

    @Override
    public void setDefaultErrorView(String errorContent, String retryContent, OnRetryListener retryListener) {
        this.linkStatusView.setDefaultErrorView(errorContent, retryContent, retryListener);
    }

    @Override
    public void setDefaultErrorView(int iconResId, int errorContentResId, int retryContentResId, OnRetryListener retryListener) {
        this.linkStatusView.setDefaultErrorView(iconResId, errorContentResId, retryContentResId, retryListener);
    }


    @Override
    public void setDefaultErrorView(String errorContent, String retryContent, Drawable iconResDrawable, OnRetryListener retryListener) {
        this.linkStatusView.setDefaultErrorView(errorContent, retryContent, iconResDrawable, retryListener);
    }


    @Override
    public void showLoading(FragmentActivity activity) {
        this.linkStatusView.showLoading(activity);
    }


    @Override
    public void showLoading(FragmentActivity activity, int cancelableTimeoutMs) {
        // This overload does not use the status view. It shows LoadingCompact with the caller's
        // timeout and fixed values for the other arguments.
        LoadingCompact.showLoading(activity, 0, cancelableTimeoutMs, false, false, null);
    }


    @Override
    public void dismissLoading(FragmentActivity activity) {
        // Dismissal always goes through LoadingCompact, whichever showLoading overload was used.
        LoadingCompact.dismissLoading(activity);
    }
}
