/*
 * Base class for the share requests. buildBaseRequest fills an IoTRequestBuilder with HTTPS, a
 * fixed API version, the iotAuth auth type, the path and the params. request sends the built
 * request through the IoT API client. Every outcome is posted to the main-thread handler, so
 * listeners run on the UI thread. A response code of 200 calls onSuccess with the response data,
 * any other code calls onFail with the response, and a transport failure calls onFail with null.
 */
package com.belderix.bta.page.share.base;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;

import java.util.Map;

public class ShareBaseBusiness {
    private static final String TAG = "ShareBaseBusiness";
    private static final String VERSION = "1.0.7";
    private static final String AUTH_TYPE = "iotAuth";

    /**
     * onFail receives null when no response arrived at all, so implementations must accept a null
     * argument.
     */
    public interface ShareBaseListener {
        void onSuccess(Object result);
        void onFail(IoTResponse ioTResponse);
    }

    /**
     * Returns the builder, not a request; callers build it into the IoTRequest that request takes.
     * The raw Map is passed through as is.
     */
    protected IoTRequestBuilder buildBaseRequest(Map params, String path) {
        IoTRequestBuilder requestBuilder = new IoTRequestBuilder();
        requestBuilder.setApiVersion(VERSION);
        requestBuilder.setPath(path);
        requestBuilder.setScheme(Scheme.HTTPS);
        requestBuilder.setParams(params);
        requestBuilder.setAuthType(AUTH_TYPE);
        return requestBuilder;
    }

    protected void request(IoTRequest ioTRequest, ShareBaseListener listener) {
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // The try covers only posting the runnable. An exception thrown later inside
                // listener.onFail runs on the main thread outside this catch.
                try {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onFail(null);
                            }
                        }
                    });

                } catch (Exception ex) {
                    ILog.e(TAG, "exception happen when call listener.onFailed", ex);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ILog.e(TAG, "request onResponse");
                // Only exactly 200 counts as success. Any other code, for example 401, goes to
                // onFail with the full response.
                if (200 == ioTResponse.getCode()) {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(ioTResponse.getData());
                        }
                    });
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                // Exceptions thrown by the listener here are caught and logged
                                // instead of propagating out of the posted runnable.
                                try {
                                    listener.onFail(ioTResponse);
                                } catch (Exception ex) {
                                    ILog.e(TAG, "exception happen when call listener.onFailed", ex);
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
