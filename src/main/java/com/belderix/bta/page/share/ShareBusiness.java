/*
 * Builds requests to the IoT API client for one page of devices the account owns or has been
 * shared, and for unbinding a shared device, then turns each response into calls on the single
 * ShareBusinessCallback. Both request methods go through buildBaseRequest and request from
 * ShareBaseBusiness, passing a ShareBaseListener whose onFail and onSuccess drive the callback. A
 * successful unbind also starts a second unbind of the same device on the MX cloud service,
 * without waiting for it before telling the callback. The callback field is read only when a
 * response arrives, so setCallback may be called after a request is sent.
 */
package com.belderix.bta.page.share;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.belderix.bta.page.share.base.ShareBaseBusiness;
import com.belderix.bta.page.share.dto.response.ShareGetListByAccountResponseDTO;
import com.belderix.bta.page.share.pojo.ShareDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

/**
 * Issues the device-list and unbind requests for the share pages and reports results through one
 * callback. If no callback is set, nothing is reported.
 */
class ShareBusiness extends ShareBaseBusiness {

    /**
     * These values double as adapter view types and as the case labels in getDevices, so
     * changing one without the other breaks the match.
     */
    static final int SHARED_DEVICE = 0;
    static final int MY_DEVICE = 1;


    public interface ShareBusinessCallback {

        /**
         * devices is null when the response body was null; otherwise it is the data list parsed
         * from the response JSON.
         */
        void onReceiveDevices(int type, List<ShareDevice> devices);

        /**
         * msg is null when the failure carried no response object, so receivers need their own
         * fallback text.
         */
        void onReceiveDeviceFailed(int type, String msg);

        void onSharedDeviceRemoved();

        void onRemoveDeviceFailed(String msg);

    }

    /**
     * Read only inside the response listeners, so whichever callback is set when a response
     * arrives is the one that hears it.
     */
    private ShareBusinessCallback callback;

    void setCallback(ShareBusinessCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests page pageNo of pageSize devices; any type other than MY_DEVICE is queried with role
     * SHARED, but only the two known type values get a success callback.
     */
    void getDevices(final int type, int pageNo, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        if (type == MY_DEVICE) {
            map.put("myRole", "OWNED");
        } else {
            map.put("myRole", "SHARED");
        }

        // The same map is used both to build the base request and as its params, sent at API
        // version 1.0.0.
        IoTRequestBuilder ioTRequestBuilder = buildBaseRequest(map, "/living/device/query");

        ioTRequestBuilder.setApiVersion("1.0.0");
        ioTRequestBuilder.setParams(map);

        request(ioTRequestBuilder.build(), new ShareBaseListener() {
            @Override
            public void onFail(IoTResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onReceiveDeviceFailed(type, null);
                    } else {
                        callback.onReceiveDeviceFailed(type, response.getLocalizedMsg());
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                // A null body still reports the type with a null list, so the receiver can end its
                // loading state.
                if (o == null) {
                    if (callback != null) {
                        switch (type) {
                            case SHARED_DEVICE:
                                callback.onReceiveDevices(type, null);
                                break;
                            case MY_DEVICE:
                                callback.onReceiveDevices(type, null);
                                break;
                        }
                    }
                } else {
                    // The body is read back through its string form; if parsing yields null, no
                    // callback runs at all.
                    ShareGetListByAccountResponseDTO devices = JSON.parseObject(o.toString(), ShareGetListByAccountResponseDTO.class);
                    if (devices != null && callback != null) {
                        switch (type) {
                            case SHARED_DEVICE:
                                callback.onReceiveDevices(type, devices.getData());
                                break;
                            case MY_DEVICE:
                                callback.onReceiveDevices(type, devices.getData());
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Unbinds device iotId from the current account within homeId, using API version 1.0.8.
     */
    void removeSharedDevice(final String iotId, final String homeId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("iotId", iotId);
        map.put("homeId", homeId);

        IoTRequestBuilder ioTRequestBuilder = buildBaseRequest(map, "/uc/unbindAccountAndDev");
        ioTRequestBuilder.setApiVersion("1.0.8");
        ioTRequestBuilder.setParams(map);

        request(ioTRequestBuilder.build(), new ShareBaseListener() {
            @Override
            public void onFail(IoTResponse ioTResponse) {
                if (callback != null) {
                    if (ioTResponse == null) {
                        callback.onRemoveDeviceFailed(null);
                    } else {
                        callback.onRemoveDeviceFailed(ioTResponse.getLocalizedMsg());
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                // The MX cloud sync is only started here and runs asynchronously, so
                // onSharedDeviceRemoved is reported before that sync finishes and whatever it
                // returns.
                syncMxCloud(iotId);
                if (callback != null) {
                    callback.onSharedDeviceRemoved();
                }
            }
        });
    }

    /**
     * Sends a one-element iotid_list, e.g. [iotId], to the MX service's unbindSharedDevice; the
     * call runs on the io scheduler, its result is delivered on the Android main thread and only
     * reaches BaseObserver's default onFinish, never the callback.
     */
    private void syncMxCloud(String iotId) {
        Map<String, Object> receiveIot = new HashMap<>();
        List<String> iotIds = new ArrayList<>();
        iotIds.add(iotId);
        receiveIot.put("iotid_list", iotIds);
        HttpHelper.INSTANCE.getService().unbindSharedDevice(receiveIot)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MXBaseBean<MXEmptyBean>>() {
                    @Override
                    public void onFinish(MXBaseBean<MXEmptyBean> bean) {
                        super.onFinish(bean);
                    }
                });
    }

}
