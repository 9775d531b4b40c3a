/*
 * Forwards IoT API requests from the panel web page and answers both outcomes in one JSON shape.
 */
package com.belderix.bta.page.device.home.panel;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;

import java.util.Map;

import wendu.dsbridge.CompletionHandler;

/**
 * The panel page's IoT API calls: {path, apiVersion, params} is answered with {code: 200, data}
 * or {code, message}.
 */
public class RequestBridgeJsApi {

    @JavascriptInterface
    public void send(Object param, CompletionHandler handler) {
        // param's string form must be a JSON object; a missing key is passed on as null.
        JSONObject request = JSON.parseObject(String.valueOf(param));
        send(request.getString("path"), request.getString("apiVersion"), request.getJSONObject("params"), handler);
    }

    /**
     * Package-level entry, also used by DeviceBridgeJsApi for its property calls.
     */
    static void send(String path, String version, Map<String, Object> params, CompletionHandler handler) {
        BaseApiClient.send(path, version, params, new ApiDataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Success always reports 200, whatever code the server used; data is passed on as
                // delivered.
                handler.complete(new JSONObject().fluentPut("code", 200).fluentPut("data", data));
            }

            @Override
            public void onFail(int code, String msg) {
                // Code and message are the ones ApiDataCallBack reports.
                handler.complete(new JSONObject().fluentPut("code", code).fluentPut("message", msg));
            }
        });
    }
}
