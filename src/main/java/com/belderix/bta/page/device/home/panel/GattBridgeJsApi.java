/*
 * Gives panel page script a Bluetooth GATT link as the gatt namespace. connectDevice scans for the
 * MAC passed to the constructor, writeData sends a JSON payload as bytes, and disconnectGatt drops
 * the link. Every event from BleViewModel goes through one callback, which forwards it as progress
 * data to the handler saved by the latest connectDevice call. connectDevice must therefore be
 * called before any event can reach the page.
 */
package com.belderix.bta.page.device.home.panel;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import belderix.sdk.ilop.belderix_component.bleGatt.BleViewModel;
import belderix.sdk.ilop.belderix_component.bleGatt.Callback;

import org.json.JSONException;

import qk.sdk.mesh.meshsdk.mesh.BleMeshManager;
import qk.sdk.mesh.meshsdk.util.LogUtil;

import wendu.dsbridge.CompletionHandler;

public class GattBridgeJsApi {

    BleViewModel bleViewModel;
    String mac;
    CompletionHandler mHandler;

    public GattBridgeJsApi(Context context,String mac) {
        // Field initializers run before the constructor body, so callback is already assigned here
        // even though it is declared further down.
        bleViewModel = new BleViewModel(new BleMeshManager(context),context,callback);
        this.mac = mac;
    }

    @JavascriptInterface
    public void connectDevice(Object param, CompletionHandler handler) {
        // Only the latest handler is kept, and it receives every later GATT event through
        // setProgressData.
        mHandler = handler;
        LogUtil.d("GATTBRIDGEJS====","START SCRAN::"+mac);
        if (mac != null){
            bleViewModel.startScran(mac);
        }
    }

    @JavascriptInterface
    public void writeData(Object param, CompletionHandler handler) {
        // param must be JSON text with a "data" object; only that object is serialized again and
        // written, as bytes in the platform default charset.
        JSONObject paramsJSON = JSON.parseObject(param.toString());
        JSONObject dataJSON = paramsJSON.getJSONObject("data");
        bleViewModel.writeData(dataJSON.toJSONString().getBytes());
    }

    @JavascriptInterface
    public void disconnectGatt(Object param, CompletionHandler handler){
        bleViewModel.disconnect();
    }

    public void onDestroy(){
        bleViewModel.stopScan();
        bleViewModel.disconnect();
    }

    private Callback callback = new Callback<String>() {
        @Override
        public void call(String data) {
            LogUtil.d("GattBleMananger",data);
            // Each event is JSON text whose code and data fields are copied into an org.json
            // object; while mHandler is null the event is only logged.
            JSONObject jsonObject = JSONObject.parseObject(data);
            org.json.JSONObject progressData = new org.json.JSONObject();
            try {
                progressData.put("code",jsonObject.get("code"));
                progressData.put("data",jsonObject.get("data"));
                if (mHandler!= null){
                    mHandler.setProgressData(progressData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
