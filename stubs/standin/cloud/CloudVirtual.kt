// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

/** Virtual buttons and scene abilities. */
internal fun StandInCloud.installVirtual() {
    fun buttonsOf(call: Call): List<com.alibaba.fastjson.JSONObject> {
        val user = call.user()
        return table("virtual").filter { b -> homes.any { it.homeId == b.getString("homeid") && it.owner == user.id } }
    }

    // The body is the whole button; its name is what changes.
    route("PUT", "/app/v1/virtual/update") { call ->
        val button = buttonsOf(call).firstOrNull { it.getLong("virtual_id") == call.body.getLong("virtual_id") }
            ?: throw CloudError(10404, "virtual button not found")
        button["name"] = call.str("name") ?: throw CloudError(10400, "name is empty")
        null
    }
    route("DELETE", "/app/v1/virtual/delete") { call ->
        val ids = call.body.getJSONArray("virtual_ids")?.map { (it as Number).toLong() } ?: emptyList()
        table("virtual").removeAll(buttonsOf(call).filter { it.getLong("virtual_id") in ids })
        null
    }
    // What a device's product can do in a scene, for the asked flow (2: as an action).
    iot("/iotid/scene/ability/tsl/list") { call ->
        val user = call.user()
        val device = devicesOf(user).firstOrNull { it.iotId == call.str("iotId") } ?: throw CloudError(6205, "device not found")
        mapOf("thingAbilities" to table("thing_abilities").filter {
            it.getString("product_key") == device.productKey && it.getInteger("flowType") == call.int("flowType")
        })
    }
}
