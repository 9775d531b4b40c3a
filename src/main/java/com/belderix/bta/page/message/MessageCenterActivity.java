package com.belderix.bta.page.message;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.message.base.viewcomponent.PageIndicator;
import com.belderix.bta.page.message.data.MessageCountData;
import com.belderix.bta.page.message.pagecontrol.adapter.IndicatorTabAdapter;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.PushRecordUnread;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

/**
 * The message center (route /page/message): a tab strip with unread counts over the pages of
 * device alarms, shares, notices and push messages. The first page opens once the counts are in,
 * so that its being read clears its count.
 */
public class MessageCenterActivity extends BaseActivity {
    private IndicatorTabAdapter tabAdapter;
    private Fragment[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_message_center_activity);
        MxUINavigationBar bar = findViewById(R.id.navigation_bar);
        bar.setTitle(getString(R.string.mine_message_center));
        bar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        tabAdapter = new IndicatorTabAdapter();
        pages = new Fragment[tabAdapter.getTabCount()];
        PageIndicator indicator = findViewById(R.id.message_indicator);
        indicator.setAdapter(tabAdapter);
        indicator.setOnTabClickListener(this::showPage);
        BaseApiClient.send("/message/center/record/messagetype/count", "1.0.6", null, new ApiDataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                loadPushCount(data == null ? new MessageCountData() : JSON.parseObject(data.toString(), MessageCountData.class));
            }

            @Override
            public void onFail(int code, String msg) {
                loadPushCount(new MessageCountData());
            }
        });
    }

    private void loadPushCount(MessageCountData count) {
        HttpHelper.INSTANCE.getService().checkPushRecordUnread()
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<PushRecordUnread>>() {
                    @Override
                    public void onFinish(MXBaseBean<PushRecordUnread> t) {
                        super.onFinish(t);
                        if (isFinishing()) return;
                        tabAdapter.updateTabState(count);
                        count.device = -1;
                        count.push = t.getData() == null ? 0 : t.getData().getUnread();
                        tabAdapter.updateTabState(count);
                        showPage(0);
                    }
                });
    }

    private void showPage(int position) {
        tabAdapter.setCurrentSelectedTabPos(position);
        if (pages[position] == null) {
            pages[position] = MessageFragment.newInstance(tabAdapter.getTabType(position));
            getSupportFragmentManager().beginTransaction().add(R.id.message_container, pages[position]).commitNow();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment page : pages) {
            if (page != null) {
                if (page == pages[position]) transaction.show(page); else transaction.hide(page);
            }
        }
        transaction.commitNow();
    }

    /** A page's messages were marked read: its tab shows no count. */
    void onMessagesRead(int tabId) {
        tabAdapter.updateTabState(tabId);
    }
}
