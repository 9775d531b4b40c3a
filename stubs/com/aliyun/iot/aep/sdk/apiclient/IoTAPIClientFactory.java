// Stand-in for the IoT API gateway client (the real gateway can't be had): each request goes as
// JSON {path, version, params} to POST <host>iot/api with the account's IoT token, and the
// gateway's {code, data, message} comes back to the callback on an OkHttp thread.
package com.aliyun.iot.aep.sdk.apiclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IoTAPIClientFactory {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static String host = "http://127.0.0.1:8080/";

    /** Where the gateway is; the app sets it at start. */
    public static void setHost(String url) {
        host = url.endsWith("/") ? url : url + "/";
    }

    public IoTAPIClient getClient() {
        return IoTAPIClientFactory::send;
    }

    private static void send(IoTRequest request, IoTCallback callback) {
        JSONObject body = new JSONObject();
        body.put("path", request.getPath());
        body.put("version", request.getApiVersion());
        body.put("params", request.getParams());
        IoTCredentialData credential = IoTCredentialManageImpl.getInstance(null).getIoTCredential();
        Request http = new Request.Builder().url(host + "iot/api")
                .header("iotToken", credential == null ? "" : credential.iotToken)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString()))
                .build();
        HTTP.newCall(http).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject reply;
                try {
                    reply = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    callback.onFailure(request, e);
                    return;
                }
                callback.onResponse(request, new IoTResponse(reply.getIntValue("code"), reply.get("data"), reply.getString("message")));
            }
        });
    }
}
