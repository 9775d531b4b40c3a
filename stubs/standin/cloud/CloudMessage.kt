// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

import com.alibaba.fastjson.JSONObject

/**
 * Message center. Table "messages": an account's (userId) device alarms, announcements and share
 * notices (messageType device / announcement / share, numeric id, gmtCreate in ms, isRead; a share
 * notice has recordId, targetId = the device, status -1 waiting, 1 accepted, 0 declined). Table
 * "pushRecords": an account's push messages (push_time, isRead).
 */
internal fun StandInCloud.installMessage() {
    fun mine(call: Call, type: String?) = table("messages").filter { it["userId"] == call.user().id && it["messageType"] == type }

    iot("/message/center/record/query") { call ->
        val dto = call.body.getJSONObject("requestDTO")
        val ids = dto.getLongValue("minId") + 1 until dto.getLongValue("maxId")
        mapOf("data" to mine(call, dto.getString("messageType")).filter { it.getLongValue("id") in ids }
            .sortedByDescending { it.getLongValue("id") }.take(dto.getIntValue("pageSize")))
    }
    iot("/message/center/record/modify") { call ->
        val dto = call.body.getJSONObject("requestDTO")
        mine(call, dto.getString("messageType")).filter { it.getLongValue("id") > dto.getLongValue("minId") }
            .forEach { it["isRead"] = dto.getIntValue("isRead") }
        null
    }
    iot("/message/center/record/messagetype/count") { call ->
        listOf("device", "share", "announcement").associateWith { type -> mine(call, type).count { it.getIntValue("isRead") == 0 } }
    }
    iot("/uc/getShareNoticeList") { call -> page(mine(call, "share").sortedByDescending { it.getLongValue("id") }, call) }
    iot("/uc/confirmShare") { call ->
        val user = call.user()
        mapOf("data" to call.body.getJSONArray("recordIdList").map { id ->
            val notice = mine(call, "share").firstOrNull { it["recordId"] == id } ?: throw CloudError(2064, "no such share")
            if (notice.getIntValue("status") != -1) throw CloudError(2065, "the share was answered already")
            val d = devices.firstOrNull { it.iotId == notice["targetId"] } ?: throw CloudError(6205, "device not found")
            notice["status"] = call.int("agree")
            if (call.int("agree") == 1 && user.id !in d.users) {
                d.users.add(user.id)
                table("shares").add(JSONObject().fluentPutAll(mapOf("iotId" to d.iotId, "userId" to user.id,
                    "time" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(java.util.Date()))))
            }
            notice
        })
    }
    route("GET", "/app/v1/user/pushRecord") { call ->
        val size = call.int("page_size") ?: 20
        val list = table("pushRecords").filter { it["userId"] == call.user().id }.sortedByDescending { it.getLongValue("push_time") }
            .drop(((call.int("page_no") ?: 1) - 1) * size).take(size)
        list.forEach { it["isRead"] = 1 }
        mapOf("list" to list)
    }
    route("GET", "/app/v1/user/pushRecord/unread") { call ->
        mapOf("unread" to table("pushRecords").count { it["userId"] == call.user().id && it.getIntValue("isRead") == 0 })
    }
    route("POST", "/app/v1/device/bindShared") { call ->
        val user = call.user()
        devices.firstOrNull { it.iotId == call.str("iotid") && user.id in it.users } ?: throw CloudError(6205, "device not shared with you")
        null
    }
}

/** A share of device d offered by one account to another: a share notice waiting for its reply. */
internal fun StandInCloud.offerShare(d: Device, from: Account, to: Account) {
    val id = newId("").toLong()
    table("messages").add(JSONObject().fluentPutAll(mapOf("id" to id, "recordId" to id.toString(), "userId" to to.id,
        "messageType" to "share", "targetId" to d.iotId, "status" to -1, "isRead" to 0, "gmtCreate" to System.currentTimeMillis(),
        "description" to "${from.name()} shares ${d.nickName ?: d.deviceName} with you")))
}
