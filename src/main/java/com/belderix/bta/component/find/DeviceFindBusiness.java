/*
 * onScanProductInfo asks the IoT cloud for a product's provisioning data through BaseApiClient. It
 * converts the fastjson reply into DistributionData and adds the device name the caller passed in,
 * and the outcome reaches ScanQRCodeCallBack either way. Starting a scan goes to MeshHelper and
 * stopping goes to MeshSDK, and neither keeps any state here.
 */
package com.belderix.bta.component.find;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.network.BaseApiClient;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import qk.sdk.mesh.meshsdk.MeshHelper;

/**
 * Looks for devices nearby, and for what provisioning needs to know of a product.
 */
public class DeviceFindBusiness {

    /** The product's provisioning data from the IoT cloud, with the device name of a QR code; on the main thread. */
    public static void onScanProductInfo(String productKey, String deviceName, ScanQRCodeCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", productKey);
        BaseApiClient.send("/thing/detailInfo/queryProductInfo", "1.1.4", params, new ApiDataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Any reply that is not a JSON object, null included, counts as a failure with a
                // null message, so callers must accept onScanQRCodeFilterFail(null).
                if (!(data instanceof JSONObject)) {
                    callBack.onScanQRCodeFilterFail(null);
                    return;
                }
                DistributionData info = ((JSONObject) data).toJavaObject(DistributionData.class);
                // Overwrites any deviceName in the reply with the one passed in.
                info.setDeviceName(deviceName);
                callBack.onScanQRCodeFilterSuccess(info);
            }

            @Override
            public void onFail(int code, String msg) {
                callBack.onScanQRCodeFilterFail(msg);
            }
        });
    }

    public void startOtherDeviceScan(Context context, EnumSet<DiscoveryType> types) {
        // Only the BLE enrollee type starts a scan; a set without it starts nothing.
        if (types.contains(DiscoveryType.BLE_ENROLLEE_DEVICE)) MeshHelper.startScan();
    }

    public void stopScan(Context context) {
        MeshSDK.INSTANCE.stopScan();
    }
}
