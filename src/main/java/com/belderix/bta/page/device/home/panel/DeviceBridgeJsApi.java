/*
 * Exposes three JavaScript-callable methods to the panel web page through dsbridge. getDeviceInfo
 * answers at once from the constructor's values plus groupId. The property calls go through
 * RequestBridgeJsApi.send and come back through a wrapper that checks destroyed, so onDestroy must
 * be called when the page closes for answers to be dropped.
 */
package com.belderix.bta.page.device.home.panel;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.page.device.bean.DeviceStatusForPanelBean;

import wendu.dsbridge.CompletionHandler;

/**
 * The panel page's device: who it is and its state, and its properties read and set through the
 * IoT API. Answers that come after the page has closed are dropped.
 */
public class DeviceBridgeJsApi {
    private final String productKey;
    private final String iotId;
    private final int owner;
    private final DeviceStatusForPanelBean status;
    /**
     * Null until setGroupId is called, and getDeviceInfo answers groupId as null until then.
     */
    private String groupId;
    private boolean destroyed;

    public DeviceBridgeJsApi(Context context, BelderixPanelActivity activity, String productKey, String iotId, int owner,
                             DeviceStatusForPanelBean status) {
        this.productKey = productKey;
        this.iotId = iotId;
        this.owner = owner;
        this.status = status;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @JavascriptInterface
    public void getDeviceInfo(Object param, CompletionHandler handler) {
        // The status getters are read at each call, so the answer shows the status object's state
        // at that moment.
        handler.complete(new JSONObject().fluentPut("iotId", iotId).fluentPut("productKey", productKey).fluentPut("owner", owner)
                .fluentPut("groupId", groupId).fluentPut("status", status.getStatus()).fluentPut("statusText", status.getStatusText()));
    }

    @JavascriptInterface
    public void getProperties(Object param, CompletionHandler handler) {
        call("/thing/properties/get", new JSONObject().fluentPut("iotId", iotId), handler);
    }

    /** param: {"items": {identifier: value, ...}} */
    @JavascriptInterface
    public void setProperties(Object param, CompletionHandler handler) {
        // param's string form must be a JSON object; a missing "items" key sends items as null.
        JSONObject items = JSON.parseObject(String.valueOf(param)).getJSONObject("items");
        call("/thing/properties/set", new JSONObject().fluentPut("iotId", iotId).fluentPut("items", items), handler);
    }

    private void call(String path, JSONObject params, CompletionHandler handler) {
        // Both property paths use API version "1.0.0".
        RequestBridgeJsApi.send(path, "1.0.0", params, new CompletionHandler<Object>() {
            @Override
            public void complete(Object value) {
                // The flag is checked when the answer arrives, not when the request is sent, so a
                // request already in flight is dropped too if onDestroy comes first.
                if (!destroyed) handler.complete(value);
            }

            @Override
            public void complete() {
                if (!destroyed) handler.complete();
            }

            @Override
            public void setProgressData(Object value) {
                if (!destroyed) handler.setProgressData(value);
            }
        });
    }

    public void onDestroy() {
        // Set once and never cleared.
        destroyed = true;
    }
}
