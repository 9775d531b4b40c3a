package com.belderix.bta.page.message.base;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.Map;

/**
 * Base of a message page's logic: sends IoT API requests, hands their results back on the main
 * thread (onRequestSucessed with the JSON text of the data, or onRequestFailure), and reports to
 * the page through its UI handler.
 */
public abstract class BaseControlBusiness<T> {
    private final AHandler mUIHandler;
    protected final APIClientBusiness mAPIClientBusiness = new APIClientBusiness();

    public BaseControlBusiness(T ope) {
        mUIHandler = initUIHandler(ope);
    }

    protected abstract AHandler initUIHandler(T ope);

    protected abstract void onRequestSucessed(IoTRequest request, String result);

    protected abstract void onRequestFailure(IoTRequest request, String error);

    public abstract void refreshRecentMessages(boolean needShowProgress);

    public abstract void loadMoreMessage();

    public abstract void modifyMessageRecord();

    protected void sendRequestStartMessage() {
        mUIHandler.sendEmptyMessage(AHandler.MSG_START);
    }

    protected void sendRequestSucessedMessage(int what, Object obj) {
        mUIHandler.obtainMessage(what, AHandler.SUCCESS, 0, obj).sendToTarget();
    }

    protected void sendRequestErrorMessage(int what, String error) {
        mUIHandler.obtainMessage(what, AHandler.FAILURE, 0, error).sendToTarget();
    }

    protected void sendCustomMessage(int what, Object obj) {
        mUIHandler.obtainMessage(what, obj).sendToTarget();
    }

    protected class APIClientBusiness {
        public IoTRequest buildRequest(String apiVer, String path, Map<String, Object> params) {
            return buildRequest(apiVer, Scheme.HTTPS, path, params);
        }

        public IoTRequest buildRequest(String apiVer, Scheme scheme, String path, Map<String, Object> params) {
            return new IoTRequestBuilder().setApiVersion(apiVer).setScheme(scheme).setPath(path)
                    .setAuthType("iotAuth").setParams(params).build();
        }

        public void sendRequest(IoTRequest request) {
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    mUIHandler.post(() -> onRequestFailure(ioTRequest, String.valueOf(e.getMessage())));
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                    mUIHandler.post(() -> {
                        if (response.getCode() == 200) {
                            onRequestSucessed(ioTRequest, response.getData() == null ? null : JSON.toJSONString(response.getData()));
                        } else {
                            onRequestFailure(ioTRequest, response.getLocalizedMsg());
                        }
                    });
                }
            });
        }
    }
}
