// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

import com.alibaba.fastjson.JSONObject

/** A device as the IoT API shows it to an account (owned 1 for its owner, 0 for a user it is shared with). */
fun StandInCloud.deviceJson(d: Device, account: Account?): JSONObject {
    val p = product(d.productKey)
    return JSONObject().fluentPutAll(mapOf(
        "iotId" to d.iotId, "productKey" to d.productKey, "deviceName" to d.deviceName,
        "nickName" to d.nickName, "productName" to p?.getString("product_name"),
        "productImage" to p?.getString("image"), "categoryImage" to p?.getString("image"),
        "nodeType" to (p?.getString("node_type") ?: "DEVICE"), "netType" to p?.getString("net_type"),
        "status" to d.status, "owned" to if (d.owner == account?.id) 1 else 0, "homeId" to d.homeId,
        "roomId" to d.roomId, "roomName" to table("rooms").firstOrNull { it.getString("roomId") == d.roomId }?.getString("roomName"),
        "bindTime" to d.bindTime))
}

/** The devices bound to an account: those it owns and those shared with it. */
fun StandInCloud.devicesOf(account: Account): List<Device> = devices.filter { it.owner == account.id || account.id in it.users }

/** One page of rows: {total, pageNo, pageSize, data}. */
fun page(rows: List<Any?>, call: Call): JSONObject {
    val no = call.int("pageNo") ?: 1
    val size = call.int("pageSize") ?: 20
    return JSONObject().fluentPutAll(mapOf("total" to rows.size, "pageNo" to no, "pageSize" to size,
        "data" to rows.drop((no - 1) * size).take(size)))
}

/** IoT paths on the devices bound to the account, used by several areas. */
internal fun StandInCloud.installDevices() {
    iot("/uc/listBindingByAccount") { call ->
        val user = call.user()
        val owned = call.int("owned")
        val rows = devicesOf(user).map { deviceJson(it, user) }.filter {
            (owned == null || it.getIntValue("owned") == owned) &&
                (call.str("nodeType") == null || it.getString("nodeType") == call.str("nodeType"))
        }
        page(rows, call)
    }
}
