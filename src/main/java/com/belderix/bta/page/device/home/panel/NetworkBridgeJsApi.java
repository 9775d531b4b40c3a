/*
 * Answers the page's network getStatus call with the device's connection state as the string
 * "true" or "false", plus a type field.
 */
package com.belderix.bta.page.device.home.panel;

import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class NetworkBridgeJsApi {

    public NetworkBridgeJsApi() {

    }

    @JavascriptInterface
    public void getStatus(Object param, CompletionHandler handler) {
        boolean isConnected = NetworkUtils.isConnected();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", isConnected + "");
            // type is always the constant "WIFI"; only status depends on the connection check.
            jsonObject.put("type", "WIFI");
            handler.complete(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
