// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

import java.util.Random

/** Accounts: log in (password, third party), verification codes, register, reset, log out. */
internal fun StandInCloud.installAccount() {
    fun find(call: Call, key: String?): Account? {
        val id = key ?: return null
        return if (call.int("account_type") == 1) accounts.firstOrNull { it.email.equals(id, true) }
        else accounts.firstOrNull { it.phone == id }
    }

    fun checkCode(name: String?, code: String?) {
        if (name.isNullOrEmpty() || codes[name] == null || codes[name] != code) throw CloudError(10005, "wrong verification code")
    }

    fun newAccount(call: Call, name: String): Account {
        val email = call.int("account_type") == 1
        val a = Account(newId("u"), if (email) null else name, if (email) name else null, call.str("area"), "")
        accounts.add(a)
        homes.add(Home(newId("h"), a.id, "My home", true))
        return a
    }

    route("POST", "/app/v1/auth/login") { call ->
        val a = find(call, call.str("account")) ?: throw CloudError(10002, "account or password is wrong")
        if (a.password != call.str("password")) throw CloudError(10002, "account or password is wrong")
        login(a)
    }
    route("POST", "/app/v1/auth/sendVerifyCode") { call ->
        val name = call.str(if (call.int("account_type") == 1) "email" else "phone")
        if (name.isNullOrEmpty()) throw CloudError(10006, "account is empty")
        val exists = find(call, name) != null
        when (call.int("scene")) {
            1 -> if (exists) throw CloudError(10003, "account is already registered")
            0 -> if (!exists) throw CloudError(10004, "account is not registered")
        }
        val code = String.format("%06d", Random().nextInt(1000000))
        codes[name] = code
        println("StandInCloud: verification code for $name: $code")
        null
    }
    route("POST", "/app/v1/auth/checkVerifyCode") { call ->
        checkCode(call.str(if (call.int("account_type") == 1) "email" else "phone"), call.str("code"))
        null
    }
    route("POST", "/app/v1/auth/register") { call ->
        val name = call.str("account") ?: ""
        checkCode(name, call.str("code"))
        if (find(call, name) != null) throw CloudError(10003, "account is already registered")
        val a = newAccount(call, name)
        a.password = call.str("password") ?: ""
        codes.remove(name)
        login(a)
    }
    route("POST", "/app/v1/auth/resetPwdLogin") { call ->
        val name = call.str("account") ?: ""
        checkCode(name, call.str("code"))
        val a = find(call, name) ?: throw CloudError(10004, "account is not registered")
        a.password = call.str("password") ?: ""
        codes.remove(name)
        login(a)
    }
    route("POST", "/app/v1/auth/thirdLogin") { call ->
        val key = "${call.int("platform")}:${call.str("openid")}"
        val a = accounts.firstOrNull { it.openids.containsKey(key) } ?: throw CloudError(10404, "this account is not bound yet")
        login(a)
    }
    route("POST", "/app/v1/auth/thirdRegister") { call ->
        val name = call.str("account") ?: ""
        checkCode(name, call.str("code"))
        val a = find(call, name) ?: newAccount(call, name)
        a.openids["${call.int("platform")}:${call.str("openid")}"] = call.str("openid") ?: ""
        codes.remove(name)
        login(a)
    }
    route("PUT", "/app/v1/user/syncIdentityid") { call ->
        call.user().identityid = call.str("identityid")
        null
    }
    route("GET", "/app/v1/user/logout") { call ->
        tokens.remove(call.headers["authorization"])
        null
    }
    route("GET", "/app/v1/home/mesh/rule") { call ->
        val user = call.user()
        val homeId = call.str("homeid")
        val home = homes.firstOrNull { it.homeId == homeId }
            ?: homes.firstOrNull { it.owner == user.id && it.current } ?: homes.firstOrNull { it.owner == user.id }
        mapOf("mesh_rule" to home?.meshRule)
    }
    route("GET", "/app/v1/product/list") { call -> call.user(); mapOf("list" to products) }
}
