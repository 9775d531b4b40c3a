/*
 * Shows a paged list of devices shared into the user's account, with pull-to-refresh, load-more
 * and long-press removal. The fragment owns a ShareBusiness and receives its callbacks. onRefresh
 * and onLoadMoreRequested set pageNo and then request a page of PAGE_SIZE rows. onReceiveDevices
 * and onReceiveDeviceFailed read that same pageNo to decide whether to replace the list or append
 * to it. A successful removal sets isRemoveRefresh and reloads page one, so that reload can post
 * an EventBus event for other screens. Results tagged MY_DEVICE are ignored.
 */
package com.belderix.bta.page.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.event.SharedDeviceRefreshEvent;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.UserHomeCachHelper;
import com.belderix.bta.widget.LoadMoreWrapperAdapter;
import com.belderix.bta.widget.RefreshLeftWipeRecycleView;

import java.util.List;

import belderix.sdk.ilop.belderix_component.utils.MXPreference;

import org.greenrobot.eventbus.EventBus;

public class SharedDeviceFragment2 extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreWrapperAdapter.RequestLoadMoreListener,
        ShareBusiness.ShareBusinessCallback {
    /**
     * Page size sent with every request. A first page of exactly this many rows is what turns
     * load-more on.
     */
    private static final int PAGE_SIZE = 20;
    private RefreshLeftWipeRecycleView refreshLayout;
    private ShareBusiness business;
    private ShareDeviceAdapter adapter;
    /**
     * 1-based number of the page last requested. The response callbacks read it to tell a fresh
     * load from an appended page, so it is set before each request goes out.
     */
    private int pageNo = 1;
    /**
     * Set only after a successful removal, so the next first-page result also posts an update
     * event. It is cleared when that first page arrives.
     */
    private boolean isRemoveRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is attached here, before onViewCreated starts the first load, so responses
        // always have a receiver.
        business = new ShareBusiness();
        business.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_shared_device_fragment1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout1);
        refreshLayout.setDefaultEmptyView(getString(R.string.share_list_empty_default));
        refreshLayout.setOnRefreshListener(this);

        initAdapter();

        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);

        refreshLayout.setOnLoadMoreListener(this);
        // Loads page 1 and shows the spinner. The success and failure paths for page 1 turn the
        // spinner off again.
        onRefresh();
        refreshLayout.setRefreshing(true);
    }

    private void initAdapter() {
        adapter = new ShareDeviceAdapter(getContext());
        adapter.setType(ShareBusiness.SHARED_DEVICE);
        adapter.setOnItemLongClickListener(new ShareDeviceAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (getContext() == null) {
                    return;
                }
                new MxAlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.share_confirm_dialog_delete_shared_device))
                        .setPositiveButton(getString(R.string.ali_sdk_openaccount_confirm), dialog -> {
                            // The device is looked up from the list when the dialog is confirmed,
                            // using the position captured at long-press time.
                            if (adapter.getList() != null && adapter.getList().get(position) != null) {
                                ShareDevice device = adapter.getList().get(position);
                                if (getActivity() != null) {
                                    showProgress();
                                }
                                // Removal is scoped to the currently selected home. The outcome
                                // arrives in onSharedDeviceRemoved or onRemoveDeviceFailed, and
                                // both close the progress shown above.
                                business.removeSharedDevice(device.getIotId(), UserHomeCachHelper.userSelectHomeId());
                            }
                            dialog.dismiss();
                        })
                        .setNegativeButton(getString(R.string.ali_sdk_openaccount_cancel), dialog -> dialog.dismiss())
                        .create().show();
            }
        });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Resetting to 1 makes the response replace the list instead of appending to it.
        pageNo = 1;
        business.getDevices(ShareBusiness.SHARED_DEVICE, pageNo, PAGE_SIZE);
    }

    @Override
    public void onLoadMoreRequested() {
        // Advanced before the request, so the first load-more after a refresh asks for page 2.
        pageNo++;
        business.getDevices(ShareBusiness.SHARED_DEVICE, pageNo, PAGE_SIZE);
    }

    @Override
    public void onReceiveDevices(int type, List<ShareDevice> list) {
        if (isFragmentGone()) return;
        // The business can report results for both list types, and only SHARED_DEVICE results
        // belong to this list.
        if (type == ShareBusiness.MY_DEVICE) {
            return;
        }
        if (pageNo == 1) {
            // After a removal, an empty or null first page posts a ROOM_UPDATE event for the
            // current home. A non-empty page posts SharedDeviceRefreshEvent instead.
            if (isRemoveRefresh){
                if (list == null || list.size()==0){
                    RoomUpdateEvent event = new RoomUpdateEvent();
                    event.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
                    event.setHomeId(MXPreference.INSTANCE.getCurrentHomeId());
                    EventBus.getDefault().post(event);
                }else {
                    EventBus.getDefault().post(new SharedDeviceRefreshEvent());

                }
            }
            isRemoveRefresh=false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            adapter.clearList();
            adapter.setList(list);
            // Load-more is enabled only when the first page is full. For example, 20 rows enables
            // it, while 19 rows or null disables it.
            refreshLayout.setEnableLoadMore(list != null && list.size() == PAGE_SIZE);
        } else {
            adapter.addList(list);
            // On later pages, a page of 20 or more rows keeps load-more going, and anything
            // shorter (including null) ends it.
            if (list != null && list.size() >= PAGE_SIZE) {
                refreshLayout.loadMoreComplete();
            } else {
                refreshLayout.loadMoreEnd();
            }
        }
    }

    @Override
    public void onSharedDeviceRemoved() {
        if (isFragmentGone()) return;
        if (getActivity() != null) {
            disProgress();
        }
        if (getContext() != null) {
            LinkToast.makeText(getContext(), R.string.share_unbind_account_success)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
        // Set before onRefresh so the page-one response sees the flag.
        isRemoveRefresh = true ;
        onRefresh();
    }

    @Override
    public void onRemoveDeviceFailed(String msg) {
        if (isFragmentGone()) return;
        if (getActivity() != null) {
            disProgress();
        }
        // A null or empty message falls back to the generic network error text.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.share_network_error);
        }
        if (getContext() != null) {
            LinkToast.makeText(getContext(), msg)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
    }

    @Override
    public void onReceiveDeviceFailed(int type, String msg) {
        if (isFragmentGone()) return;
        if (type == ShareBusiness.MY_DEVICE) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.share_network_error);
        }
        // A first-page failure empties the list and shows an error view whose retry starts again
        // at page 1. A later-page failure keeps the rows already loaded, ends load-more and shows
        // the message as a toast.
        if (pageNo == 1) {
            adapter.clearList();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setDefaultErrorView(msg, getString(R.string.component_retry),
                    new AbstractStatusView.OnRetryListener() {
                        @Override
                        public void onRetry(View v) {
                            // The content view is restored before refreshing so the new result
                            // becomes visible.
                            refreshLayout.showContentView();
                            refreshLayout.setRefreshing(true);
                            onRefresh();
                        }
                    });
            refreshLayout.showErrorView();
        } else {
            refreshLayout.loadMoreEnd();
            if (getContext() != null) {
                LinkToast.makeText(getContext(), msg)
                        .setGravity(Gravity.CENTER)
                        .show();
            }
        }
    }
}
