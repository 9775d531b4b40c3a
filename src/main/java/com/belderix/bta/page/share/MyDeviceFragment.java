/*
 * Shows the user's own devices in a paged, pull-to-refresh list, lets the user tick several of
 * them and starts the share flow for the ticked ones. ShareBusiness fetches pages of 20 and
 * answers through onReceiveDevices or onReceiveDeviceFailed. pageNo is reset by onRefresh and
 * raised by onLoadMoreRequested, and it decides whether a reply replaces the list or is appended.
 * The ticked devices live in mShareList and go to the host through OnChangedListener, together
 * with every first-page result; onAttach requires the host to implement that interface. When the
 * add-user screen returns, the selection is cleared and the list goes back to single choice.
 */
package com.belderix.bta.page.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity;
import com.belderix.bta.share.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as its own refresh listener, load-more listener and ShareBusiness callback, so every
 * request and every reply passes through the methods below.
 */
public class MyDeviceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ShareBusiness.ShareBusinessCallback, LoadMoreWrapperAdapter.RequestLoadMoreListener {

    private RefreshRecycleViewLayout refreshLayout;

    private ShareDeviceAdapter adapter;
    private ShareBusiness business;

    private static final int PAGE_SIZE = 20;
    /**
     * One-based number of the page most recently requested; the callbacks compare it with 1 to
     * tell a fresh load from a load-more reply.
     */
    private int pageNo = 1;

    private OnChangedListener onChangedListener;

    /**
     * Devices ticked in multi-choice mode, in the order they were ticked; this same list goes to
     * onSelectionChanged and is read by shareSelectedDevices.
     */
    private List<ShareDevice> mShareList = new LinkedList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnChangedListener or attaching throws, so later data and
        // selection callbacks always have a receiver.
        if (context instanceof OnChangedListener) {
            onChangedListener = (OnChangedListener) context;
        } else {
            throw new IllegalArgumentException("Host activity must implement " +
                    "MyDeviceFragment.OnSelectionChangedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists, so the callback target is already set when onViewCreated
        // fires the first request.
        business = new ShareBusiness();
        business.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_my_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refresh_layout);

        // set empty view

        refreshLayout.setDefaultEmptyView(getString(R.string.share_list_empty_default),
                AApplication.getInstance().getResources().getDrawable(R.drawable.share_no_device));

        // init adapter
        initAdapter();

        // set layout behaviour

        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout.setAdapter(adapter);
        // Load-more stays off until a first page comes back full; onReceiveDevices switches it on
        // then.
        refreshLayout.setOnLoadMoreListener(null);
        refreshLayout.setOnRefreshListener(this);

        // Requests page 1 and shows the spinner; whichever reply arrives turns the spinner off
        // again.
        onRefresh();
        refreshLayout.setRefreshing(true);
    }

    private void initAdapter() {
        adapter = new ShareDeviceAdapter(getContext());

        adapter.setType(ShareBusiness.MY_DEVICE);

        // Keeps the row's selected flag and mShareList in step. A tick adds the device once, any
        // other case removes it, and the host is told after each change. A position past the end
        // of the list is ignored.
        adapter.setOnItemChoiceClickListener((position, selected) -> {
            List<ShareDevice> dataList = adapter.getList();
            if (dataList != null && dataList.size() > position) {
                dataList.get(position).setSelected(selected);
                ShareDevice shareDevice = dataList.get(position);
                if (selected && !mShareList.contains(shareDevice)) {
                    mShareList.add(shareDevice);
                } else {
                    mShareList.remove(shareDevice);
                }
                if (onChangedListener != null) {
                    onChangedListener.onSelectionChanged(mShareList);
                }
            }
        });

        // A plain tap opens the sub-user page for that device with its display name and iotId. If
        // the product has no config, or its share type is 0, only a toast is shown.
        adapter.setOnItemClickListener(position -> {
            String deviceName = "";
            String iotId = "";
            ShareDevice shareDevice = adapter.getList().get(position);
            MxProduct mxProduct =
                    ProductConfig.getMxProductByProductKey(shareDevice.getProductKey());
            if (mxProduct == null || mxProduct.getShare_type() == 0) {
                ToastUtils.toast(getActivity(), getString(R.string.device_not_share));
                return;
            }
            try {
                // A non-null nickname wins even when it is empty; only a null nickname falls back
                // to the product name.
                if (shareDevice.getNickName() != null) {
                    deviceName = shareDevice.getNickName();
                } else {
                    deviceName = shareDevice.getProductName();
                }
                iotId = shareDevice.getIotId();
            } catch (NullPointerException e) {
            }

            Bundle bundle = new Bundle();
            bundle.putString("deviceName", deviceName);
            bundle.putString("iotId", iotId);
            Router.getInstance().toUrl(getContext(), "/page/share/subuser", bundle);
        });
    }

    public void setChoiceType(MyDeviceViewHolder.ChoiceType selectChoiceType) {
        adapter.setChoiceType(selectChoiceType);
    }

    /**
     * 取消选择状态
     */
    public void removeSelections() {
        // Passing null, not the emptied list, tells the host that selection was cancelled;
        // ShareActivity uses that signal to restore its back arrow and its choice button.
        mShareList.clear();
        setChoiceType(MyDeviceViewHolder.ChoiceType.SINGLE);
        if (onChangedListener != null) {
            onChangedListener.onSelectionChanged(null);
        }
    }

    /**
     * 分享
     */
    public void shareSelectedDevices() {

        // Gathers the iotIds of the ticked devices. A device without share support toasts and
        // stops the loop at once. A device with the hard-coded product key toasts, clears canShare
        // and lets the loop go on. Example: ticked [A ok, B with that key, C ok] gives one toast,
        // canShare false, and nothing is started.
        ArrayList<String> selectedList = new ArrayList<>();
        boolean canShare = true;
        //分享选中的设备
        if (mShareList != null && mShareList.size() > 0) {
            for (ShareDevice shareDevice : mShareList) {
                //如果分享类型为不可分享需要提示
                MxProduct mxProduct =
                        ProductConfig.getMxProductByProductKey(shareDevice.getProductKey());
                if (mxProduct == null || mxProduct.getShare_type() == 0) {
                    ToastUtils.toast(getActivity(), getString(R.string.device_not_share));
                    canShare = false;
                    break;
                }
                //过滤不支持分享的设备
                if ("a1TOsgVrZKD".equals(shareDevice.getProductKey())) {
                    ToastUtils.toast(getActivity(), getString(R.string.device_panel_not_share));
                    canShare = false;
                    continue;
                }

                selectedList.add(shareDevice.getIotId());
            }
        }

        if (canShare) {
            //实现分享功能
            if (selectedList.isEmpty()) {
                // Reached when nothing passed the checks; an empty selection also leaves
                // selectedList empty.
                LinkToast.makeText(getContext(), R.string.scene_please_choose_one_at_least)
                        .setGravity(Gravity.CENTER)
                        .show();
            } else {
                // Sends the collected iotIds to the add-user screen; its result returns to
                // onActivityResult under SHARE_DEVICE_REQUEST_CODE.
                Intent intent = new Intent(getContext(), ShareAddUserActivity.class);
                intent.putStringArrayListExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID_LIST, selectedList);
                startActivityForResult(intent, SHARE_DEVICE_REQUEST_CODE);
            }
        }
    }

    private static final int SHARE_DEVICE_REQUEST_CODE = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including a cancel, clears the selection. The post places
        // removeSelections on the view's UI-thread queue, so it runs after this callback returns.
        if (requestCode == SHARE_DEVICE_REQUEST_CODE) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    removeSelections();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Back to page 1 so the reply replaces the whole list.
        pageNo = 1;

        business.getDevices(ShareBusiness.MY_DEVICE, pageNo, PAGE_SIZE);
    }

    @Override
    public void onLoadMoreRequested() {
        // The increment happens before the call, so pageNo already names the page whose reply is
        // pending; after page 1 the next call asks for page 2.
        business.getDevices(ShareBusiness.MY_DEVICE, ++pageNo, PAGE_SIZE);
    }

    @Override
    public void onReceiveDevices(int type, List<ShareDevice> deviceList) {
        // Shared-device results are not for this list.
        if (type == ShareBusiness.SHARED_DEVICE) {
            return;
        }

        // Only a page of exactly PAGE_SIZE rows counts as possibly followed by more. If the last
        // page holds exactly 20 rows, one more request follows, and its short reply ends
        // load-more.
        boolean hasMoreData = deviceList != null && deviceList.size() == PAGE_SIZE;

        // A first page clears old rows, sets up load-more from scratch and reports the data to the
        // host.
        if (pageNo == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            adapter.clearList();
            adapter.setList(deviceList);
            refreshLayout.setEnableLoadMore(hasMoreData);
            if (hasMoreData) {
                refreshLayout.setOnLoadMoreListener(this);
            } else {
                // to disable it explicitly
                refreshLayout.setOnLoadMoreListener(null);
            }
            // Only first-page data reaches the host, which uses it to enable or disable its choice
            // button.
            if (onChangedListener != null) {
                onChangedListener.onDataChanged(deviceList);
            }
        } else {
            // Later pages are appended, and load-more either waits for the next page or is marked
            // finished.
            adapter.addList(deviceList);
            if (hasMoreData) {
                refreshLayout.loadMoreComplete();
            } else {
                refreshLayout.loadMoreEnd();
            }
        }
    }

    @Override
    public void onReceiveDeviceFailed(int type, String errorMessage) {
        if (isFragmentGone()) {
            return;
        }
        // Failures of the shared-device list belong to the other tab and are ignored here.
        if (type == ShareBusiness.SHARED_DEVICE) {
            return;
        }
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.share_network_error);
        }
        // A failed first page empties the list and shows an error view. Its retry button restarts
        // from page 1 with the spinner. The host receives an empty list, so its choice button is
        // turned off.
        if (pageNo == 1) {
            adapter.clearList();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setDefaultErrorView(errorMessage, getString(R.string.component_retry),
                    new AbstractStatusView.OnRetryListener() {
                        @Override
                        public void onRetry(View v) {
                            refreshLayout.showContentView();
                            refreshLayout.setRefreshing(true);
                            onRefresh();
                        }
                    });
            refreshLayout.showErrorView();
            if (onChangedListener != null) {
                onChangedListener.onDataChanged(new ArrayList<ShareDevice>());
            }
        } else {
            // A failed later page keeps the rows already loaded, ends load-more and shows the
            // error as a centred toast.
            refreshLayout.loadMoreEnd();
            LinkToast.makeText(getContext(), errorMessage)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
    }

    @Override
    public void onRemoveDeviceFailed(String msg) {
        //没有处理
    }

    @Override
    public void onSharedDeviceRemoved() {
        //没有处理
    }

    /**
     * Implemented by the host activity. onDataChanged gets first-page results, or an empty list
     * when the first page fails. onSelectionChanged gets the ticked devices, or null when the
     * selection is cancelled.
     */
    interface OnChangedListener {
        void onDataChanged(List<ShareDevice> list);

        void onSelectionChanged(List<ShareDevice> selectedList);
    }
}
