/*
 * Carries out the two-step share request for the add-user page. First it looks up the target
 * account's identity id from the phone number or email address, then it sends that id, the input,
 * the device id list and the country code to "/uc/shareDevicesAndScenes". Whether the email lookup
 * or the phone lookup is used depends on isEmailSimpleWay, not on the Type argument. Type only
 * sets accountAttrType in the second request. Each outcome is sent to the callback set through
 * setCallback, and every call site checks it for null first.
 */
package com.belderix.bta.page.share.subuser.adduser;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.share.base.ShareBaseBusiness;
import com.belderix.bta.share.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

public class ShareAddUserBusiness extends ShareBaseBusiness {


    private final String TAG = "ShareAddUserBusiness";
    /**
     * May be null; each use is guarded, so results are dropped silently until setCallback has been
     * called.
     */
    ShareAddUserBusinessCallback callback;

    enum Type {
        /**
         * 手机号
         */
        MOBILE,
        /**
         * 邮箱
         */
        EMAIL
    }

    public void setCallback(ShareAddUserBusinessCallback callback) {
        this.callback = callback;
    }

    /**
     * The observer is built first so both lookup branches share it. A response code of 0 goes on
     * to deviceShare with the returned identity id; any other code sends the server message to
     * onAddFail.
     */
    public void addSubUser(List<String> shareIotIdList, String userInput, String mobileLocationCode, Type type) {
        BaseObserver<MXBaseBean<MXAuth>> observer = new BaseObserver<MXBaseBean<MXAuth>>() {
            @Override
            public void onFinish(MXBaseBean<MXAuth> t) {
                super.onFinish(t);
                if (t.getCode() == 0) {
                    deviceShare(t.getData().getIdentityid(), userInput, shareIotIdList, mobileLocationCode, type);
                } else {
                    if (callback != null) {
                        callback.onAddFail(t.getMessage());
                    }
                }
            }
        };
        Log.d(TAG, "addSubUser: userInput = " + userInput);
        Log.d(TAG, "addSubUser: type = " + type);
        // The second condition is the negation of the first, so exactly one lookup runs for every
        // input.
        if (!isEmailSimpleWay(userInput)) {
            HttpHelper.INSTANCE.getService().getIdentityIdByPhone(userInput, mobileLocationCode, 0)
                    .compose(SchedulerUtils.INSTANCE.ioToMain())
                    .subscribe(observer);
        } else if (isEmailSimpleWay(userInput)) {
            HttpHelper.INSTANCE.getService().getIdentityIdByEmail(userInput, mobileLocationCode, 1)
                    .compose(SchedulerUtils.INSTANCE.ioToMain())
                    .subscribe(observer);
        }
    }

    public static boolean isEmailSimpleWay(String text) {
        if (text == null) {
            return false;
        }
        if (text.length() < 5) {
            return false;
        }

        int first = text.indexOf("@");

        int last = text.lastIndexOf(".");
        if (first < 0) {
            return false; // 没有@则不是合法的邮件格式
        }

        if (last < 0) {
            return false; // 没有.则不是合法的邮件格式
        }

        if (first >= last) {
            return false; // @在.后 则不是合法的邮件格式
        }

        if (last >= (text.length() - 1)) {
            return false; // .在最后一位则不是合法的邮件格式
        }

        return true;
    }


    /**
     * @param targetIdentityId :根据手机、邮箱查到的identityId
     * @param userInput:我输入的手机、邮箱
     */
    private void deviceShare(String targetIdentityId,
                             String userInput,
                             List<String> shareIotIdList,
                             String mobileLocationCode, Type type) {
        // An empty or missing identity id stops the share before any request is made and reports
        // the "try again" failure string.
        if (TextUtils.isEmpty(targetIdentityId)) {
            if (callback != null) {
                callback.onAddFail(AApplication.getInstance().getResources().getString(R.string.page_share_share_failed_try_again));
            }
            return;
        }

        Map<String, Object> param = new HashMap<>(5);
        param.put("targetIdentityId", targetIdentityId);
        param.put("accountAttr", userInput);
        switch (type) {
            case MOBILE: {
                param.put("accountAttrType", "MOBILE");
                break;
            }
            case EMAIL: {
                param.put("accountAttrType", "EMAIL");
                break;
            }
        }


        param.put("iotIdList", shareIotIdList);
        param.put("mobileLocationCode", mobileLocationCode);
        // The same map is given to buildBaseRequest and then set again as the request params.
        IoTRequestBuilder builder = buildBaseRequest(param, "/uc/shareDevicesAndScenes");
        builder.setParams(param);
        ILog.e(TAG, "执行提交共享设备接口" + param.toString());
        request(builder.build(), new ShareBaseBusiness.ShareBaseListener() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onAddSuccess();
                }
            }

            @Override
            public void onFail(IoTResponse response) {
                if (callback !=
                        null) {
                    // A null response reaches the activity as onAddFail(null), which it shows as
                    // the network error message.
                    if (response == null) {
                        callback.onAddFail(null);
                    } else {
                        // Codes 2106 and 2000 are mapped to fixed local strings. Any other code
                        // uses the response's localized message.
                        if (response.getCode() == 2106) {
                            callback.onAddFail(AApplication.getInstance().getResources().getString(R.string.page_share_can_not_share_to_mine));
                        } else if (response.getCode() == 2000) {
                            callback.onAddFail(AApplication.getInstance().getResources().getString(R.string.page_share_can_not_access_the_user));
                        } else {
                            callback.onAddFail(response.getLocalizedMsg());
                        }
                    }
                }
            }
        });
    }

    public interface ShareAddUserBusinessCallback {
        void onAddSuccess();

        void onAddFail(String error);
    }


}
