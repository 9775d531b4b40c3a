/*
 * Turns the raw IoTResponse into a typed object by writing response.data back to JSON text and
 * parsing that text against the type argument read from the subclass's generic superclass.
 */
package com.belderix.bta.page.scene.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import java.lang.reflect.ParameterizedType

/**
 * An IoT API callback that hands the reply's data, parsed as the subclass's T, to onResponse (on
 * the caller's thread). A failure or a code other than 200 goes to onFailureOverrideThis, which
 * shows the message.
 */
abstract class IoTCallbackAdapter<T>(private val context: Context) : IoTCallback {

    abstract fun onResponse(data: T)

    open fun onFailureOverrideThis(e: Exception?) {
        // Posting to the main looper lets the toast show, whichever thread reports the failure.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, e?.message, Toast.LENGTH_SHORT).show() }
    }

    override fun onFailure(request: IoTRequest, e: Exception) = onFailureOverrideThis(e)

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        if (response.code != 200) return onFailureOverrideThis(Exception(response.localizedMsg))
        // T must be fixed by the class that directly extends this one, for example object :
        // IoTCallbackAdapter<Foo>(ctx); otherwise the cast or the index lookup fails.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        onResponse(JSON.parseObject<T>(JSON.toJSONString(response.data), type))
    }
}
