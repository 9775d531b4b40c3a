/*
 * Gets the BLE devices a scan found, or only that it failed.
 */
package com.belderix.bta.module.find.data

import com.belderix.bta.data.find.DeviceFindData

interface DeviceFindCallBack {
    fun onSuccess(list: MutableList<DeviceFindData>?)

    fun onFail()
}
