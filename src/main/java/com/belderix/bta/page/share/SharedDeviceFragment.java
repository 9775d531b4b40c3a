/*
 * Shows the devices shared with the current account as a paged list with pull-to-refresh and
 * load-more, and lets the user remove a shared device by long-pressing it. The fragment is the
 * ShareBusiness callback: onRefresh and onLoadMoreRequested send page requests, and the callbacks
 * fill the adapter, switch load-more on or off, or show an error view. pageNo is shared between
 * sending and receiving, so a response counts as the first or a later page according to pageNo
 * when it arrives. After a removal the list is reloaded from page 1 and an EventBus event is
 * posted that depends on whether any shared devices remain.
 */
package com.belderix.bta.page.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.event.SharedDeviceRefreshEvent;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.util.List;

import belderix.sdk.ilop.belderix_component.utils.MXPreference;

import org.greenrobot.eventbus.EventBus;

public class SharedDeviceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreWrapperAdapter.RequestLoadMoreListener, ShareBusiness.ShareBusinessCallback {

    private ShareBusiness business;

    private RefreshRecycleViewLayout refreshLayout;
    private ShareDeviceAdapter adapter;
    /**
     * Page last requested; 1 means the next response replaces the list instead of appending to it.
     */
    private int pageNo = 1;
    /**
     * A page returning exactly this many rows is taken to mean more may follow.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Set after a successful unbind so the next first-page response also posts an EventBus event;
     * cleared when a first-page response arrives.
     */
    private boolean isRemoveRefresh;

    public SharedDeviceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        business = new ShareBusiness();
        business.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_shared_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        //设置列表空布局
        refreshLayout.setDefaultEmptyView(getString(R.string.share_list_empty_default),
                AApplication.getInstance().getResources().getDrawable(R.drawable.share_no_device));
        refreshLayout.setOnRefreshListener(this);
        initAdapter();

        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(this);
        // The first page is requested as soon as the view exists, and the spinner is turned on
        // here because onRefresh does not show it.
        onRefresh();
        refreshLayout.setRefreshing(true);
    }

    private void initAdapter() {
        adapter = new ShareDeviceAdapter(getContext());
        adapter.setType(ShareBusiness.SHARED_DEVICE);
        adapter.setOnItemLongClickListener(new ShareDeviceAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                if (getContext() == null) {
                    return;
                }
                new MxAlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.share_confirm_dialog_delete_shared_device))
                        .setPositiveButton(getString(R.string.ali_sdk_openaccount_confirm), dialog -> {
                            // The position captured at bind time picks the device when the user
                            // confirms; the home id comes from the user's selected home.
                            if (adapter.getList() != null && adapter.getList().get(position) != null) {
                                ShareDevice device = adapter.getList().get(position);
                                if (getActivity() != null) {
                                    showProgress();
                                }
                                business.removeSharedDevice(device.getIotId(), UserHomeCachHelper.userSelectHomeId());
                            }
                            dialog.dismiss();
                        })
                        .setNegativeButton(getString(R.string.ali_sdk_openaccount_cancel), dialog -> dialog.dismiss())
                        .create()
                        .show();
            }
        });
    }


    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the response replace the whole list.
        pageNo = 1;
        business.getDevices(ShareBusiness.SHARED_DEVICE, pageNo, PAGE_SIZE);
    }

    @Override
    public void onLoadMoreRequested() {
        // pageNo is advanced before the request, so the response handler treats the result as a
        // later page.
        business.getDevices(ShareBusiness.SHARED_DEVICE, ++pageNo, PAGE_SIZE);
    }

    @Override
    public void onReceiveDevices(int type, List<ShareDevice> devices) {
        if(isFragmentGone()) {
            return;
        }
        switch (type) {
            case ShareBusiness.SHARED_DEVICE:
                if (pageNo == 1) {
                    // Example: removing the last shared device makes page 1 come back empty, so a
                    // room update for the current home is posted; if devices remain, a
                    // shared-device refresh event is posted instead.
                    if (isRemoveRefresh) {
                        if (devices == null || devices.size() == 0) {
                            RoomUpdateEvent updateEvent = new RoomUpdateEvent();
                            updateEvent.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
                            updateEvent.setHomeId(MXPreference.INSTANCE.getCurrentHomeId());
                            EventBus.getDefault().post(updateEvent);
                        } else {
                            EventBus.getDefault().post(new SharedDeviceRefreshEvent());
                        }
                    }
                    isRemoveRefresh = false;

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // clearList runs first so that a null result, which setList ignores, still
                    // leaves the list empty.
                    adapter.clearList();
                    adapter.setList(devices);
                    // Load more is enabled only for a full page: 20 rows enables it, 7 rows
                    // disables it.
                    refreshLayout.setEnableLoadMore(devices != null && devices.size() == PAGE_SIZE);
                } else {
                    adapter.addList(devices);
                    // A short or null later page ends load-more; a full page lets another be
                    // requested.
                    if (devices != null && devices.size() >= PAGE_SIZE) {
                        refreshLayout.loadMoreComplete();
                    } else {
                        refreshLayout.loadMoreEnd();
                    }
                }
                break;
            case ShareBusiness.MY_DEVICE:
                break;
        }
    }

    @Override
    public void onSharedDeviceRemoved() {
        if(isFragmentGone()) {
            return;
        }
        if (getActivity() != null) {
            disProgress();
        }
        if (getContext() != null) {
            LinkToast.makeText(getContext(), R.string.share_unbind_account_success).setGravity(Gravity.CENTER).show();
        }
        // Marks the coming refresh as following a removal, then reloads from page 1.
        isRemoveRefresh = true;
        onRefresh();
    }

    @Override
    public void onRemoveDeviceFailed(String msg) {
        if(isFragmentGone()) {
            return;
        }
        if (getActivity() != null) {
            disProgress();
        }
        String tips;
        // An empty or null message falls back to the generic network error text.
        if (TextUtils.isEmpty(msg)) {
            tips = getString(R.string.share_network_error);
        } else {
            tips = msg;
        }
        if (getContext() != null) {
            LinkToast.makeText(getContext(), tips).setGravity(Gravity.CENTER).show();
        }
    }

    @Override
    public void onReceiveDeviceFailed(int type, String msg) {
        if(isFragmentGone()) {
            return;
        }
        switch (type) {
            case ShareBusiness.SHARED_DEVICE:
                String tips;
                if (TextUtils.isEmpty(msg)) {
                    tips = getString(R.string.share_network_error);
                } else {
                    tips = msg;
                }
                // A failed first page replaces the list with an error view whose retry shows the
                // content again and re-requests page 1; a failed later page only stops load-more
                // and shows a toast.
                if (pageNo == 1) {
                    adapter.clearList();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    refreshLayout.setDefaultErrorView(tips, getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                        @Override
                        public void onRetry(View retryView) {
                            refreshLayout.showContentView();
                            refreshLayout.setRefreshing(true);
                            onRefresh();
                        }
                    });
                    refreshLayout.showErrorView();
                } else {
                    refreshLayout.loadMoreEnd();
                    if (getContext() != null) {
                        LinkToast.makeText(getContext(), tips).setGravity(Gravity.CENTER).show();
                    }
                }
                break;
            // My-device results are not used by this fragment.
            case ShareBusiness.MY_DEVICE:
                break;
        }
    }


}
