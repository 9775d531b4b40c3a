/*
 * Thin layer over MeshHelper: each call passes straight through, and results arrive on the given
 * callbacks rather than as return values. Scanning, provisioning into a net key's network,
 * importing and exporting the network JSON, and joining a proxy all go through here. Group and
 * status calls do too, so the rest of the app needs only this object.
 */
package belderix.sdk.ilop.belderix_component.utils

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.IntCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.callback.StringCallback

/**
 * The app's wrapper of the mesh SDK.
 */
object MeshSDK {

    /** Devices nearby: "unProvisioned" mesh devices, or BLE enrollees; an error code when the scan can't run. */
    fun startScan(type: String, callback: ArrayMapCallback, error: IntCallback) = MeshHelper.startScan(type, callback, error)

    /**
     * Stops the scan that startScan began; BleViewModel also calls this after its connect attempt.
     */
    fun stopScan() = MeshHelper.stopScan()

    /** Adds the device to the network of netKey; its states, then {"code":200, its identity}, go to callback. */
    fun provision(uuid: String, netKey: String, setWifi: Boolean, callback: MapCallback) =
        MeshHelper.provision(uuid, netKey, setWifi, callback)

    fun exportMeshNetwork(): String = MeshHelper.exportMeshNetwork()

    fun disConnect() = MeshHelper.disConnect()

    fun importMeshNetwork(json: String, callback: StringCallback) = MeshHelper.importMeshNetwork(json, callback)

    /**
     * Lists the current network's keys as text; with no network loaded the result is an empty
     * list, not null.
     */
    fun getAllNetworkKey(): List<String> = MeshHelper.getMeshNetwork()?.netKeys?.map { it.key } ?: emptyList()

    /** True only when the key is new to the network. */
    fun createNetworkKey(netKey: String): Boolean = MeshHelper.addNetKey(netKey)

    fun createApplicationKey(appKey: String): Boolean = MeshHelper.addAppKey(appKey)

    fun setCurrentNetworkKey(netKey: String) = MeshHelper.setCurrentNetKey(netKey)

    /** The result of a connect to a proxy node: a value 200 on success. */
    fun isConnectedToProxy(callback: MapCallback) = MeshHelper.connectToProxy(callback)

    /**
     * Set as soon as subscribeStatus returns, without waiting for any report on the callback.
     */
    var isSubscribeDeviceStatusSuccess = false

    /** Status reports of the nodes ({"uuid", "0100" = switch, ...}) go to callback. */
    fun subscribeDeviceStatus(callback: MapCallback) {
        MeshHelper.subscribeStatus(callback)
        isSubscribeDeviceStatusSuccess = true
    }

    fun fetchAllDeviceStatus() = MeshHelper.fetchAllStatus()

    /** Takes the node out of a group address; the result or an error goes to callback. */
    fun delDeviceGroup(uuid: String, groupAddress: String, callback: MapCallback) = MeshHelper.removeNodeGroup(uuid, groupAddress, callback)

    /** Takes the node out of all its groups. */
    fun resetDeviceGroupConfig(uuid: String, callback: MapCallback) = MeshHelper.removeNodeGroup(uuid, null, callback)

    /** The node's state with its firmware version ("version"). */
    fun getDeviceVersion(uuid: String, callback: MapCallback) = MeshHelper.getNodeState(uuid, callback)
}
