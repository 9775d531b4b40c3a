package com.belderix.bta.page.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.event.ShareReplyEvent;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.PushMessageData;
import com.belderix.bta.page.message.data.ShareMessageItemData;
import com.belderix.bta.page.message.pagecontrol.IMessageDeviceFragmentOpe;
import com.belderix.bta.page.message.pagecontrol.IMessageNotifyFragmentOpe;
import com.belderix.bta.page.message.pagecontrol.IMessagePushFragmentOpe;
import com.belderix.bta.page.message.pagecontrol.IMessageShareFragmentOpe;
import com.belderix.bta.page.message.pagecontrol.MessageDeviceFragmentBusiness;
import com.belderix.bta.page.message.pagecontrol.MessageNotifyFragmentBusiness;
import com.belderix.bta.page.message.pagecontrol.MessagePushFragmentBusiness;
import com.belderix.bta.page.message.pagecontrol.MessageShareFragmentBusiness;
import com.belderix.bta.page.message.pagecontrol.adapter.IndicatorTabAdapter;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.widget.RefreshLeftWipeRecycleView;

import java.util.List;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One page of the message center, for the tab it is made with: the tab's messages on a
 * pull-to-refresh list that loads more at its end; they are marked read when the page opens.
 */
public class MessageFragment extends BaseFragment implements IMessageDeviceFragmentOpe, IMessageNotifyFragmentOpe,
        IMessagePushFragmentOpe, IMessageShareFragmentOpe {
    private static final String TAB_ID = "tabId";
    private int tabId;
    private BaseControlBusiness<?> business;
    private MessagePageRecycleViewPullAdapter adapter;
    private RefreshLeftWipeRecycleView listView;

    public static MessageFragment newInstance(int tabId) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_ID, tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabId = requireArguments().getInt(TAB_ID);
        switch (tabId) {
            case IndicatorTabAdapter.tabid_sharemsg:
                MessageShareFragmentBusiness share = new MessageShareFragmentBusiness(this);
                adapter = share.getRecyclerViewAdapter(tabId);
                business = share;
                break;
            case IndicatorTabAdapter.tabid_notifymsg:
                MessageNotifyFragmentBusiness notify = new MessageNotifyFragmentBusiness(this);
                adapter = notify.getRecyclerViewAdapter();
                business = notify;
                break;
            case IndicatorTabAdapter.tabid_pushmsg:
                MessagePushFragmentBusiness push = new MessagePushFragmentBusiness(this);
                push.setOnItemClickListener(position ->
                        Router.getInstance().toUrl(getActivity(), ((PushMessageData) adapter.getDataList().get(position)).page_path));
                adapter = push.getRecyclerViewAdapter();
                business = push;
                break;
            default:
                MessageDeviceFragmentBusiness device = new MessageDeviceFragmentBusiness(this);
                adapter = device.getRecyclerViewAdapter();
                business = device;
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new RefreshLeftWipeRecycleView(inflater.getContext());
        listView.setDefaultEmptyView(getString(R.string.message_list_empty));
        listView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(() -> business.refreshRecentMessages(false));
        listView.setOnLoadMoreListener(() -> business.loadMoreMessage());
        business.refreshRecentMessages(true);
        business.modifyMessageRecord();
        return listView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onShareReply(ShareReplyEvent event) {
        if (event.channelId == tabId) {
            ((MessageShareFragmentBusiness) business).replyTheShareOpe(event.recordId, event.agree);
        }
    }

    @Override
    public void onRefreshBegin() {
        listView.setEnableLoadMore(true);
    }

    @Override
    public void onLoading() {
        listView.setRefreshing(true);
    }

    @Override
    public void onFirstPage(List<BaseMessageItemData> list) {
        listView.setRefreshing(false);
        adapter.setDataList(list);
    }

    @Override
    public void onMorePage(List<BaseMessageItemData> list) {
        adapter.addDataList(list);
        listView.loadMoreComplete();
    }

    @Override
    public void onLoadFailed(String error) {
        listView.setRefreshing(false);
        listView.loadMoreComplete();
        ToastUtils.INSTANCE.showSingleToast(error);
    }

    @Override
    public void onNoMore() {
        listView.loadMoreEnd();
    }

    @Override
    public void onEmpty() {
        listView.setRefreshing(false);
        adapter.setDataList(null);
    }

    @Override
    public void onMarkedRead(boolean success) {
        if (success && getActivity() instanceof MessageCenterActivity) {
            ((MessageCenterActivity) getActivity()).onMessagesRead(tabId);
        }
    }

    @Override
    public void onShareReplied(ShareMessageItemData data, String error) {
        listView.setRefreshing(false);
        if (error != null) {
            ToastUtils.INSTANCE.showSingleToast(error);
        } else {
            adapter.notifyShareMsgReply(data);
        }
    }
}
