/*
 * Adapts one page of the account's GATEWAY device query to ZigbeeDataCallBack, passing the reply
 * on as text.
 */
package com.belderix.bta.module

import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.module.zigbee.data.ZigbeeDataCallBack
import com.belderix.bta.page.device.home.device.HomeDeviceModel

/** The account's gateways, which ZigBee devices join through. */
object NetBusiness {
    fun getZigbeeList(pageNo: Int, pageSize: Int, callBack: ZigbeeDataCallBack) {
        HomeDeviceModel.getInstance().userDevcieQuery(null, null, null, null, "GATEWAY", pageNo, pageSize, object : ApiDataCallBack<Any?>() {
            // A null reply reaches onSuccess as null rather than as the text null.
            override fun onSuccess(data: Any?) = callBack.onSuccess(data?.toString())

            // The error code is dropped, and a null message becomes an empty string because
            // onFailed takes a non-null String.
            override fun onFail(code: Int, msg: String?) = callBack.onFailed(msg ?: "")
        })
    }
}
