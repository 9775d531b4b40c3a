// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

/** Device panel and device detail. */
internal fun StandInCloud.installDevice() {
    fun deviceOf(call: Call, iotId: String? = call.str("iotId")): Device =
        devicesOf(call.user()).firstOrNull { it.iotId == iotId } ?: throw CloudError(10404, "no such device")

    iot("/uc/getByAccountAndDev") { call -> deviceJson(deviceOf(call), call.account) }
    iot("/thing/info/get") { call -> deviceOf(call).let { mapOf("iotId" to it.iotId, "activeTime" to it.bindTime) } }
    iot("/thing/properties/get") { call -> deviceOf(call).props }
    iot("/thing/properties/set") { call ->
        deviceOf(call).props.putAll(call.body.getJSONObject("items") ?: throw CloudError(10010, "no items"))
        null
    }

    route("GET", "/app/v1/panel/h5/upgradeInfo") { call ->
        call.user()
        val pk = call.str("product_key")
        if (product(pk) == null) throw CloudError(10404, "no panel for the product")
        mapOf("product_key" to pk, "version" to table("panel_versions").lastOrNull()?.getString("version"), "url" to "${url()}panel/$pk/index.html")
    }
    // An update when the product's newest firmware differs from the device's; else the current version alone.
    route("GET", "/app/v1/ota/newVersion") { call ->
        val d = deviceOf(call, call.str("iotid"))
        val latest = product(d.productKey)?.getString("firmware_version")
        if (latest == null || latest == d.version) throw CloudError(10001, "already the newest firmware", mapOf("current_version" to d.version))
        mapOf("version" to latest, "current_version" to d.version)
    }
    route("PUT", "/app/v1/device/version/update") { call -> deviceOf(call).version = call.str("version"); null }
    route("PUT", "/app/v1/device/updateNickname") { call ->
        deviceOf(call).nickName = call.str("nickName")?.takeIf { it.isNotBlank() } ?: throw CloudError(10010, "name is empty")
        null
    }
    // The owner resets the device (it leaves every account); a user it is shared with leaves it.
    route("PUT", "/app/v1/device/reset") { call ->
        val d = deviceOf(call)
        if (d.owner == call.user().id) devices.remove(d) else d.users.remove(call.user().id)
        null
    }
}
