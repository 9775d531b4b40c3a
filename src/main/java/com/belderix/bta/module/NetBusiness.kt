package com.belderix.bta.module

import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.module.zigbee.data.ZigbeeDataCallBack
import com.belderix.bta.network.BaseApiClient

/** The account's gateways, which ZigBee devices join through. */
object NetBusiness {
    fun getZigbeeList(pageNo: Int, pageSize: Int, callBack: ZigbeeDataCallBack) {
        val params = hashMapOf<String, Any>("pageNo" to pageNo, "pageSize" to pageSize, "nodeType" to "GATEWAY")
        BaseApiClient.send("/uc/listBindingByAccount", "1.0.8", params, object : ApiDataCallBack<Any?>() {
            override fun onSuccess(data: Any?) = callBack.onSuccess(data?.toString())

            override fun onFail(code: Int, msg: String?) = callBack.onFailed(msg ?: "")
        })
    }
}
