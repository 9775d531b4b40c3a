/*
 * Builds IoT requests through the base class's buildBaseRequest and request, each with its own API
 * version, and reports results through the single callback set with setCallback. Each reply reads
 * the callback when it arrives, so with no callback set the result is dropped, and setting a new
 * callback redirects replies still pending.
 */
package com.belderix.bta.page.share.subuser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.belderix.bta.page.share.ShareRequestUrl;
import com.belderix.bta.page.share.base.ShareBaseBusiness;
import com.belderix.bta.page.share.pojo.SubUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the accounts a device is shared with and stops sharing it with one of them.
 */
public class ShareSubUserBusiness extends ShareBaseBusiness {
    /**
     * One page of up to 100 is requested, so only the first 100 accounts are listed.
     */
    private static final int PAGE_SIZE = 100;

    public interface ShareSubUserBusinessCallback {
        void onReceiveList(List<SubUser> list);

        void onReceiveListFailed(String errorMessage);

        void onSharedUserRemovedSuccess();

        void onRemoveUserFailed(String errorMessage);
    }

    private ShareSubUserBusinessCallback callback;

    public void setCallback(ShareSubUserBusinessCallback callback) {
        this.callback = callback;
    }

    /** The accounts it is shared with, its owner left out. */
    public void getSubUserList(String iotId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("owned", 0);
        params.put("pageNo", 1);
        params.put("pageSize", PAGE_SIZE);
        IoTRequestBuilder builder = buildBaseRequest(params, ShareRequestUrl.SHARE_GET_LIST_BY_DEV);
        builder.setApiVersion(ShareRequestUrl.SHARE_GET_LIST_BY_DEV_VERSION);
        request(builder.build(), new ShareBaseListener() {
            @Override
            public void onSuccess(Object result) {
                if (callback == null) return;
                // A null result gives onReceiveList a null list; otherwise the result's text is
                // parsed and its data array is mapped to SubUser, so a reply with two entries
                // under data gives a list of two.
                JSONObject page = result == null ? null : JSON.parseObject(result.toString());
                callback.onReceiveList(page == null ? null : JSON.parseArray(page.getString("data"), SubUser.class));
            }

            @Override
            public void onFail(IoTResponse response) {
                // A null response is passed on as a null message.
                if (callback != null) callback.onReceiveListFailed(response == null ? null : response.getLocalizedMsg());
            }
        });
    }

    /**
     * The outcome arrives as onSharedUserRemovedSuccess or onRemoveUserFailed, never as both.
     */
    public void removeSharedUser(String iotId, String identityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("targetIdentityId", identityId);
        IoTRequestBuilder builder = buildBaseRequest(params, ShareRequestUrl.UNBIND_BY_MANAGER);
        builder.setApiVersion(ShareRequestUrl.UNBIND_BY_MANAGER_VERSION);
        request(builder.build(), new ShareBaseListener() {
            @Override
            public void onSuccess(Object result) {
                // The result body is ignored; any success counts as removed.
                if (callback != null) callback.onSharedUserRemovedSuccess();
            }

            @Override
            public void onFail(IoTResponse response) {
                if (callback != null) callback.onRemoveUserFailed(response == null ? null : response.getLocalizedMsg());
            }
        });
    }
}
