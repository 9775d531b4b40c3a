/*
 * Gets the supported products, possibly null, or a failure message.
 */
package com.belderix.bta.module.device.data

import com.belderix.bta.data.find.DeviceData

interface DeviceDataCallBack {
    fun onSuccess(responseData: MutableList<DeviceData>?)

    fun onFailed(errorMsg: String?)
}
