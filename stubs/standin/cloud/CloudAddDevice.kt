// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

import com.alibaba.fastjson.JSONObject

/** Adding a device: the product of a mesh device or a QR code, binding, the home's mesh rule, virtual devices. */
internal fun StandInCloud.installAddDevice() {
    fun productOf(pk: String?) = product(pk) ?: throw CloudError(10404, "no such product")

    fun homeOf(user: Account, homeId: String?) =
        homes.firstOrNull { it.homeId == homeId && it.owner == user.id } ?: throw CloudError(2001, "home not found")

    /** A new device of the account in the home, or the account's device of that name moved there. */
    fun bind(user: Account, home: Home, productKey: String, deviceName: String, name: String?, uuid: String?): Device {
        productOf(productKey)
        val old = devices.firstOrNull { it.productKey == productKey && it.deviceName == deviceName }
        if (old != null && old.owner != user.id) throw CloudError(10409, "the device is bound to another account")
        devices.remove(old)
        val device = Device(newId("iot"), productKey, deviceName, name?.takeIf { it.isNotBlank() }, home.homeId, user.id, uuid = uuid)
        devices.add(device)
        return device
    }

    iot("/thing/productInfo/queryProductKey") { call ->
        call.user()
        val p = products.firstOrNull { it.getString("product_id") == call.str("productId") } ?: throw CloudError(10404, "no such product")
        mapOf("productKey" to p.getString("product_key"))
    }
    // How a device of the product joins: a Wi-Fi product over Wi-Fi, the others over Bluetooth.
    iot("/thing/detailInfo/queryProductInfo") { call ->
        call.user()
        val p = productOf(call.str("productKey"))
        mapOf("productKey" to p.getString("product_key"), "productId" to p.getString("product_id"),
            "netType" to if (p.getString("net_type").orEmpty().startsWith("wifi")) "NET_WIFI" else "NET_BT",
            "nodeType" to (p.getString("node_type") ?: "DEVICE"))
    }
    iot("/living/virtual/qrcode/bind") { call ->
        val user = call.user()
        val pk = call.str("productKey")
        val d = bind(user, homeOf(user, call.str("homeId")), pk ?: "", newId("virtual-"), productOf(pk).getString("product_name"), null)
        mapOf("iotId" to d.iotId, "productKey" to d.productKey)
    }
    route("POST", "/app/v1/device/bind") { call ->
        val user = call.user()
        val d = bind(user, homeOf(user, call.str("homeid")), call.str("product_key") ?: "", call.str("device_name") ?: "",
            call.str("name"), call.str("uuid")?.takeIf { it.isNotEmpty() })
        JSONObject(call.body).fluentPut("iotid", d.iotId)
    }
    route("PUT", "/app/v1/home/mesh/update") { call ->
        val home = homeOf(call.user(), call.str("homeid"))
        home.meshRule = call.str("mesh_rule")
        mapOf("mesh_rule" to home.meshRule)
    }
}
