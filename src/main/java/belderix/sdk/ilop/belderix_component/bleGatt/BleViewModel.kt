/*
 * Drives one GATT session through BleMeshManager and turns each outcome into a JSON report for the
 * callback. startScran starts a scan and tries to connect to the MAC. It then stops the scan
 * whatever the result and reports 1 or -1. writeData and disconnect both rely on the connection
 * made there.
 */
package belderix.sdk.ilop.belderix_component.bleGatt

import android.content.Context
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import com.alibaba.fastjson.JSONObject
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.mesh.BleMeshManager

/**
 * A GATT session with one BLE device found by its MAC. Each step reports to callback as JSON
 * {code, data}: 0 scanning, 1 connected, 2 data written, 3 disconnected, -1 failed.
 */
class BleViewModel(private val manager: BleMeshManager, context: Context, private val callback: Callback<String>) {

    fun startScran(mac: String) {
        MeshHelper.startScan()
        report(0, mac)
        val found = manager.connect(mac)
        stopScan()
        if (found) report(1, mac) else report(-1, "device $mac not found")
    }

    fun writeData(data: ByteArray) = if (manager.send(data)) report(2, String(data)) else report(-1, "not connected")

    fun disconnect() {
        // Returns without reporting when nothing is connected, so a second disconnect sends no
        // code 3 report.
        if (!manager.isConnected) return
        manager.disconnect()
        report(3, "disconnected")
    }

    fun stopScan() = MeshSDK.stopScan()

    private fun report(code: Int, data: String) =
        callback.call(JSONObject().fluentPut("code", code).fluentPut("data", data).toJSONString())
}
