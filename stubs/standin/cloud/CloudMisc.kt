// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

import com.alibaba.fastjson.JSONObject

/** MXIlopHelper calls that no page makes: profile, uploads, app/panel updates, privacy, linkage, UUIDs, weather places, groups, firmware list. */
internal fun StandInCloud.installMisc() {
    fun group(call: Call): JSONObject {
        call.user()
        return table("groups").firstOrNull { it.getIntValue("group_id") == call.int("group_id") } ?: throw CloudError(10404, "no such group")
    }

    route("GET", "/app/v1/weather/geoToLocation") { call ->
        call.user()
        val lon = call.str("lon")!!.toDouble()
        val lat = call.str("lat")!!.toDouble()
        table("locations").minByOrNull { Math.hypot(it.getDoubleValue("lon") - lon, it.getDoubleValue("lat") - lat) }
    }
    route("GET", "/app/v1/weather/location") { call ->
        call.user()
        mapOf("list" to table("locations").filter { it.getString("name").contains(call.str("keyword") ?: "", true) })
    }
    route("POST", "/app/v1/device/group/ctrl/create") { call ->
        call.user()
        val g = JSONObject(call.body).fluentPut("group_id", newId("").toInt())
        table("groups").add(g)
        g
    }
    route("GET", "/app/v1/device/group/ctrl/info") { call -> group(call) }
    route("PUT", "/app/v1/device/group/ctrl/update") { call ->
        group(call).putAll(call.body)
        null
    }
    route("DELETE", "/app/v1/device/group/ctrl/delete") { call ->
        call.user()
        val ids = call.body.getJSONArray("group_ids").map { (it as Number).toInt() }
        table("groups").removeAll { it.getIntValue("group_id") in ids }
        null
    }
    route("GET", "/app/v1/device/group/ctrl/address") { call ->
        call.user()
        val used = table("groups").filter { it.getString("network_key") == call.str("network_key") }.map { it.getIntValue("mesh_address") }
        mapOf("group_address" to generateSequence(0xC000) { it + 1 }.first { it !in used })
    }
    route("DELETE", "/app/v1/device/group/ctrl/node/delete") { call ->
        group(call).getJSONArray("nodes").removeAll { (it as JSONObject).getString("iotid") == call.str("iotid") }
        null
    }
    route("GET", "/app/v1/config/attr/mapping") { call ->
        call.user()
        mapOf("mapping" to table("attr_mapping").associate { it.getString("from") to it.getString("to") })
    }
    route("GET", "/app/v1/user/stat") { call -> call.user(); null }
    route("PUT", "/app/v1/user/updateInfo") { call ->
        val a = call.user()
        call.str("nickname")?.let { a.nickname = it }
        call.str("head_url")?.let { a.avatar = it }
        personalInfo(a)
    }
    route("DELETE", "/app/v1/user/delete") { call ->
        val a = call.user()
        accounts.remove(a)
        tokens.values.removeAll { it == a.id }
        personalInfo(a)
    }
    route("POST", "/app/v1/oss/uploadImage") { call -> mapOf("url" to store(call, "image")) }
    route("POST", "/app/v1/oss/uploadLog") { call -> mapOf("url" to store(call, "log")) }
    // The newest version when it is newer than the one sent; none (null data) otherwise.
    route("GET", "/app/v2/help/upgradeInfo") { call ->
        val sent = call.str("version").orEmpty().split(".").map { it.toIntOrNull() ?: 0 }
        table("app_versions").lastOrNull()?.takeIf { row ->
            val newest = row.getString("version").split(".").map { it.toIntOrNull() ?: 0 }
            (0 until maxOf(newest.size, sent.size)).map { (newest.getOrNull(it) ?: 0) - (sent.getOrNull(it) ?: 0) }
                .firstOrNull { it != 0 }?.let { it > 0 } ?: false
        }
    }
    route("GET", "/app/v1/panel/upgradeInfo") { call -> call.user(); table("panel_versions").lastOrNull() }
    route("GET", "/app/v1/privacy/change") { call ->
        val a = call.user()
        val doc = table("privacy_docs").last()
        val read = table("privacy_read").any { it.getString("account") == a.id && it.getIntValue("doc_id") == doc.getIntValue("doc_id") }
        mapOf("doc_id" to doc.getIntValue("doc_id"), "changed" to !read, "url" to doc.getString("url"))
    }
    route("POST", "/app/v1/privacy/read") { call ->
        val a = call.user()
        table("privacy_read").add(JSONObject().fluentPut("account", a.id).fluentPut("doc_id", call.int("doc_id")))
        null
    }
    route("GET", "/app/v1/device/linkage/cond") { call ->
        val d = devicesOf(call.user()).firstOrNull { it.iotId == call.str("iotid") } ?: throw CloudError(10404, "no such device")
        mapOf("list" to table("linkage_cond").filter { it.getString("product_key") == d.productKey })
    }
    // The account's devices whose product has newer firmware.
    route("GET", "/app/v1/ota/device") { call ->
        mapOf("list" to devicesOf(call.user()).mapNotNull { d ->
            product(d.productKey)?.getString("firmware_version")?.takeIf { it != d.version }
                ?.let { mapOf("version" to it, "current_version" to d.version) }
        })
    }
    route("GET", "/app/v1/device/uuid") { call ->
        mapOf("list" to devicesOf(call.user()).map { mapOf("iotid" to it.iotId, "uuid" to it.uuid) })
    }
}

/** The account's profile as the own API gives it. */
fun personalInfo(a: Account) = mapOf("openid" to a.id, "phone" to (a.phone ?: ""), "avatar" to (a.avatar ?: ""),
    "nickname" to (a.nickname ?: ""), "email" to (a.email ?: ""), "gender" to 0, "age" to 0, "country" to (a.area ?: ""),
    "province" to "", "city" to "", "address" to "")

/** Keeps an uploaded multipart part; returns where it can be fetched. */
private fun StandInCloud.store(call: Call, part: String): String {
    val text = String(call.raw, Charsets.ISO_8859_1)
    val name = Regex("name=\"$part\"; filename=\"([^\"]*)\"").find(text)?.groupValues?.get(1)
        ?: throw CloudError(10007, "no $part in the upload")
    val id = newId("f")
    table("files").add(JSONObject().fluentPutAll(mapOf("id" to id, "name" to name, "account" to call.user().id,
        "phone" to Regex("name=\"phone\"\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)").find(text)?.groupValues?.get(1),
        "size" to call.raw.size)))
    return "${url()}files/$id/$name"
}
