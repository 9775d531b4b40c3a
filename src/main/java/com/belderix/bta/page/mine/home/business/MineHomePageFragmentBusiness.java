/*
 * Runs two independent requests on each requestNotify call and reports each outcome as a message
 * to the Handler given at construction, so the page receives results on that handler's looper. The
 * counts request always posts a counter, zeroed on failure, while the push check posts its flag
 * from the observer's onFinish. The two messages may arrive in either order.
 */
package com.belderix.bta.page.mine.home.business;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.mine.home.bean.MineMessageCounter;

import java.util.HashMap;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.PushRecordUnread;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

/**
 * Mine tab notices: 65537 with the unread count of the message center (a MineMessageCounter),
 * 65538 with whether a push message is unread (a Boolean).
 */
public class MineHomePageFragmentBusiness {
    private final Handler handler;

    public MineHomePageFragmentBusiness(Handler handler) {
        this.handler = handler;
    }

    public void requestNotify() {
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", new HashMap<String, Object>());
        BaseApiClient.send("/message/center/record/messagetype/count", "1.0.6", params, new ApiDataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                MineMessageCounter counter = new MineMessageCounter();
                // A reply that is not a JSONObject leaves the counter at 0.
                if (data instanceof JSONObject) {
                    JSONObject count = (JSONObject) data;
                    // A key missing from the reply reads as 0 through getIntValue, so device 2,
                    // share 1 and no announcement key give 3. firmwareCount is not set here and
                    // stays 0.
                    counter.unreadMsgCount = count.getIntValue("device") + count.getIntValue("share") + count.getIntValue("announcement");
                }
                handler.obtainMessage(65537, counter).sendToTarget();
            }

            @Override
            public void onFail(int code, String msg) {
                handler.obtainMessage(65537, new MineMessageCounter()).sendToTarget();
            }
        });
        HttpHelper.INSTANCE.getService().checkPushRecordUnread()
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<PushRecordUnread>>() {
                    @Override
                    public void onFinish(MXBaseBean<PushRecordUnread> t) {
                        super.onFinish(t);
                        // Unread only when the code is 0, data is present and its unread value is
                        // above zero; anything else posts false.
                        boolean unread = t.getCode() == 0 && t.getData() != null && t.getData().getUnread() > 0;
                        handler.obtainMessage(65538, unread).sendToTarget();
                    }
                });
    }
}
