/*
 * NetBusiness.getZigbeeList answers through this; a failure always carries a non-null message.
 */
package com.belderix.bta.module.zigbee.data

/** The account's gateways as the text {"data":[{"iotId"...}], "total"}, or why there are none. */
interface ZigbeeDataCallBack {
    fun onSuccess(responseData: Any?)

    fun onFailed(errorMsg: String)
}
