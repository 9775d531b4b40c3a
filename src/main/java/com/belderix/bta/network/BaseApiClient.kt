/*
 * Builds an HTTPS iotAuth request from path, version and params, sends it with the IoT SDK client,
 * and moves every result to the main thread through one shared Handler.
 */
package com.belderix.bta.network

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.belderix.bta.base.ApiDataCallBack

/**
 * Calls an IoT API with the account's IoT credential. Code 200 hands the reply's data (parsed as
 * fastjson JSON) to onSuccess, anything else the code and message to onFail; both on the main
 * thread.
 */
object BaseApiClient {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun send(path: String, version: String, data: MutableMap<String, Any>?, callback: ApiDataCallBack<Any?>?) {
        // A null map sends empty params.
        val request = IoTRequestBuilder().setPath(path).setApiVersion(version).setScheme(Scheme.HTTPS)
            .setAuthType("iotAuth").setParams(data ?: HashMap<String, Any>()).build()
        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                // A transport failure reports code -1 with the exception's message, which may be
                // null.
                main.post { callback?.onFail(-1, e.message) }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                // Serializing and parsing again on the callback thread turns the SDK's data into
                // fastjson types such as JSONObject; null data stays null.
                val result = response.data?.let { JSON.parse(JSON.toJSONString(it)) }
                main.post {
                    // With a null callback the result is dropped.
                    if (response.code == 200) callback?.onSuccess(result) else callback?.onFail(response.code, response.localizedMsg)
                }
            }
        })
    }
}
