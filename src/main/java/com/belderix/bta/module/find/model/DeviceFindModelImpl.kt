/*
 * Wraps MeshSDK's BLE enrollee scan, turning each result map into DeviceFindData for
 * DeviceFindCallBack.
 */
package com.belderix.bta.module.find.model

import android.content.Context
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType
import com.belderix.bta.data.find.DeviceFindData
import com.belderix.bta.module.find.data.DeviceFindCallBack
import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.IntCallback
import java.util.EnumSet

/** Finds the BLE enrollee devices nearby through the mesh SDK's scan. */
class DeviceFindModelImpl {

    fun onStartScan(context: Context, types: EnumSet<DiscoveryType>, callBack: DeviceFindCallBack) {
        // Any request without BLE enrollee discovery returns at once, and the callback is never
        // called.
        if (!types.contains(DiscoveryType.BLE_ENROLLEE_DEVICE)) return
        MeshSDK.startScan("bleEnrollee", object : ArrayMapCallback {
            // Fields go in the order mac, deviceName, productId, productKey; the string templates
            // turn a missing key into the text null.
            override fun onResult(list: ArrayList<HashMap<String, Any>>) = callBack.onSuccess(list.mapTo(ArrayList()) {
                DeviceFindData("${it["mac"]}", "${it["deviceName"]}", "${it["productId"]}", "${it["productKey"]}")
            })
        }, object : IntCallback {
            // The error code is dropped; the caller learns only that the scan failed.
            override fun onResultMsg(code: Int) = callBack.onFail()
        })
    }

    fun onStopScan(context: Context) = MeshSDK.stopScan()
}
