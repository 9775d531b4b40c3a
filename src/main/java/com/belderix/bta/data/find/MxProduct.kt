/*
 * Each is-check compares net_type with one exact string, so "Mesh" or null matches none, and a
 * product is true for at most one check. isMeshLink is false for "combo_mesh".
 */
package com.belderix.bta.data.find

/**
 * A product the own server supports. net_type tells how a device of it joins: "mesh", "combo_mesh"
 * (mesh with Wi-Fi set), "taile_mesh", "wifi_mesh", "ble_auxiliary" or "wifi".
 */
data class MxProduct(val product_key: String,
                     val product_name: String?,
                     val product_id: String?,
                     val image: String?,
                     val category_id: Long,
                     val share_type: Int,
                     val product_type: Int,
                     val net_type: String?) {
    fun isMeshLink() = net_type == "mesh"
    fun isComboMesh() = net_type == "combo_mesh"
    fun isTaiLeMesh() = net_type == "taile_mesh"
    fun isWifiAndMeshLink() = net_type == "wifi_mesh"
    fun isBleAuxiliary() = net_type == "ble_auxiliary"
    fun isWifi() = net_type == "wifi"
}
