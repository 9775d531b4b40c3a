// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

import com.alibaba.fastjson.JSONObject

/**
 * Device sharing: a device's `users` are the accounts it is shared with (once they accept the
 * share notice, CloudMessage.kt); table "shares" keeps when.
 */
internal fun StandInCloud.installShare() {
    fun device(call: Call, owned: Boolean): Device {
        val user = call.user()
        return devices.firstOrNull { it.iotId == call.str("iotId") && (if (owned) it.owner == user.id else user.id in it.users) }
            ?: throw CloudError(6205, "device not found")
    }

    fun unshare(d: Device, account: Account) {
        d.users.remove(account.id)
        table("shares").removeIf { it["iotId"] == d.iotId && it["userId"] == account.id }
    }

    iot("/living/device/query") { call ->
        val user = call.user()
        val shared = call.str("myRole") == "SHARED"
        page(devices.filter { if (shared) user.id in it.users else it.owner == user.id }.map {
            deviceJson(it, user).fluentPut("description", if (shared) "Shared by " + account(it.owner)?.name() else null)
        }, call)
    }
    iot("/uc/listBindingByDev") { call ->
        val d = devices.firstOrNull { it.iotId == call.str("iotId") } ?: throw CloudError(6205, "device not found")
        val owned = call.int("owned")
        page((listOfNotNull(d.owner) + d.users).mapNotNull { account(it) }.map { a ->
            JSONObject().fluentPutAll(mapOf("identityId" to a.identityid, "identityAlias" to a.name(), "iotId" to d.iotId,
                "owned" to if (a.id == d.owner) 1 else 0, "description" to a.nickname,
                "gmtModified" to table("shares").firstOrNull { it["iotId"] == d.iotId && it["userId"] == a.id }?.getString("time")))
        }.filter { owned == null || it.getIntValue("owned") == owned }, call)
    }
    iot("/uc/shareDevicesAndScenes") { call ->
        val user = call.user()
        val target = accounts.firstOrNull { it.identityid == call.str("targetIdentityId") } ?: throw CloudError(2000, "the account cannot be reached")
        if (target.id == user.id) throw CloudError(2106, "cannot share with yourself")
        val ids = call.body.getJSONArray("iotIdList")?.map { it.toString() }.orEmpty()
        if (ids.isEmpty()) throw CloudError(460, "iotIdList is empty")
        val list = ids.map { id -> devices.firstOrNull { it.iotId == id && it.owner == user.id } ?: throw CloudError(6205, "device not found") }
        list.filter { target.id !in it.users }.forEach { offerShare(it, user, target) }
        null
    }
    iot("/uc/unbindByManager") { call ->
        val d = device(call, owned = true)
        unshare(d, accounts.firstOrNull { it.identityid == call.str("targetIdentityId") && it.id in d.users }
            ?: throw CloudError(2000, "the account cannot be reached"))
        null
    }
    iot("/uc/unbindAccountAndDev") { call ->
        unshare(device(call, owned = false), call.user())
        null
    }
    route("GET", "/app/v1/user/getIdentityid") { call ->
        call.user()
        val a = if (call.int("account_type") == 1) accounts.firstOrNull { it.email.equals(call.str("email"), true) }
        else accounts.firstOrNull { it.phone == call.str("phone") && it.area == call.str("area") }
        mapOf("identityid" to (a ?: throw CloudError(10004, "account is not registered")).identityid)
    }
    route("DELETE", "/app/v1/device/unbindShared") { call ->
        val user = call.user()
        call.body.getJSONArray("iotid_list")?.forEach { id -> devices.firstOrNull { it.iotId == id }?.let { unshare(it, user) } }
        null
    }
}
