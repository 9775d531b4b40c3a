// Stand-in for the app's cloud (its own HTTP API and the IoT API gateway), which can't be had: one
// in-memory state behind both doors, served over HTTP on 127.0.0.1. The own API answers
// {code, message, data} (code 0 = success); the IoT door is POST /iot/api with {path, version,
// params} and answers {code, message, data} (code 200 = success). Each area of the app adds its
// paths in its own file of this package. seed.json gives the start its accounts, homes, products
// and devices.
package standin.cloud

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class CloudError(val code: Int, message: String, val data: Any? = null) : Exception(message)

/** One request as a handler sees it. */
class Call(val method: String, val path: String, val query: Map<String, String>, val body: JSONObject,
           val raw: ByteArray, val headers: Map<String, String>, val account: Account?) {
    /** A value from the body or, failing that, the query. */
    fun str(key: String): String? = body.getString(key) ?: query[key]

    fun int(key: String): Int? = body.getInteger(key) ?: query[key]?.toIntOrNull()

    fun user(): Account = account ?: throw CloudError(10403, "login expired, please log in again")
}

data class Account(val id: String = "", var phone: String? = null, var email: String? = null, var area: String? = null,
                   var password: String = "", var nickname: String? = null, var identityid: String? = null, var avatar: String? = null,
                   val openids: MutableMap<String, String> = HashMap()) {
    fun name(): String = phone ?: email ?: id
}

data class Home(val homeId: String = "", val owner: String = "", var name: String = "", var current: Boolean = false,
                var locationId: String? = null, var netKey: String? = null, var meshRule: String? = null)

data class Device(val iotId: String = "", val productKey: String = "", var deviceName: String = "", var nickName: String? = null,
                  var homeId: String? = null, var owner: String? = null, var roomId: String? = null, var status: Int = 1,
                  var uuid: String? = null, var version: String? = null, val bindTime: Long = System.currentTimeMillis(),
                  val users: MutableList<String> = ArrayList(), val props: MutableMap<String, Any?> = HashMap())

class StandInCloud {
    private val routes = HashMap<String, (Call) -> Any?>()
    private val iotRoutes = HashMap<String, (Call) -> Any?>()
    private var server: HttpServer? = null
    private val gson = Gson()
    val accounts = CopyOnWriteArrayList<Account>()
    val homes = CopyOnWriteArrayList<Home>()
    val devices = CopyOnWriteArrayList<Device>()
    val products = CopyOnWriteArrayList<JSONObject>()
    val tokens = HashMap<String, String>()
    /** Verification codes last sent, by account name. */
    val codes = HashMap<String, String>()
    /** Every request the own door got: method, path and headers. */
    val requests = CopyOnWriteArrayList<Call>()
    /** Requests being answered now, and answered so far. */
    val inFlight = java.util.concurrent.atomic.AtomicInteger()
    val served = java.util.concurrent.atomic.AtomicInteger()
    /** Records of the other kinds (messages, feedback, groups, ...), by kind. */
    private val tables = HashMap<String, MutableList<JSONObject>>()
    private var nextId = 1000


    init {
        reset()
    }

    /** Back to the seed data. */
    @Synchronized
    fun reset() {
        accounts.clear(); homes.clear(); devices.clear(); products.clear(); tokens.clear(); codes.clear()
        requests.clear(); tables.clear()
        val seed = JSON.parseObject(javaClass.getResourceAsStream("seed.json")!!.reader().readText())
        seed.getJSONArray("accounts").forEach { accounts.add(gson.fromJson(it.toString(), Account::class.java)) }
        seed.getJSONArray("homes").forEach { homes.add(gson.fromJson(it.toString(), Home::class.java)) }
        seed.getJSONArray("devices").forEach { devices.add(gson.fromJson(it.toString(), Device::class.java)) }
        seed.getJSONArray("products").forEach { products.add(it as JSONObject) }
        seed.getJSONObject("tables")?.forEach { (name, rows) -> (rows as List<*>).forEach { table(name).add(it as JSONObject) } }
        routes.clear(); iotRoutes.clear()
        installAccount()
        installDevices()
        installAreas()
    }

    fun table(name: String): MutableList<JSONObject> = tables.getOrPut(name) { CopyOnWriteArrayList() }

    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes["$method $path"] = handler
    }

    fun iot(path: String, handler: (Call) -> Any?) {
        iotRoutes[path] = handler
    }

    /** A fresh id: the next number whose id no record holds yet. */
    @Synchronized
    fun newId(prefix: String): String {
        var id: String
        do id = prefix + (++nextId) while (accounts.any { it.id == id } || homes.any { it.homeId == id } ||
            devices.any { it.iotId == id } || tables.values.any { rows -> rows.any { r -> r.values.any { it?.toString() == id } } })
        return id
    }

    fun account(id: String?): Account? = accounts.firstOrNull { it.id == id }

    fun product(productKey: String?): JSONObject? = products.firstOrNull { it.getString("product_key") == productKey }

    /** Starts serving on 127.0.0.1 (a free port when 0); returns the base URL. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.executor = Executors.newCachedThreadPool()
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        return url()
    }

    fun url(): String = "http://127.0.0.1:${server!!.address.port}/"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(ex: HttpExchange) {
        inFlight.incrementAndGet()
        try {
            answer(ex)
        } finally {
            served.incrementAndGet()
            inFlight.decrementAndGet()
        }
    }

    private fun answer(ex: HttpExchange) {
        val reply = try {
            val raw = ex.requestBody.readBytes()
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val text = String(raw)
            val body = if (text.trimStart().startsWith("{")) JSON.parseObject(text) else JSONObject()
            val path = ex.requestURI.path
            if (path == "/iot/api") {
                iotDoor(body, raw, headers)
            } else {
                ownDoor(Call(ex.requestMethod, path, query, body, raw, headers, session(headers["authorization"])))
            }
        } catch (e: Exception) {
            mapOf("code" to 500, "message" to e.toString())
        }
        val bytes = gson.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun session(token: String?): Account? = synchronized(this) { account(tokens[token ?: ""]) }

    private fun ownDoor(call: Call): Any? {
        requests.add(call)
        val ts = call.headers["ts"] ?: ""
        if (call.headers["sign"] != md5(APPID + call.path + ts)) return mapOf("code" to 10400, "message" to "bad sign")
        val handler = routes["${call.method} ${call.path}"] ?: return mapOf("code" to 404, "message" to "no such path")
        return try {
            val data = synchronized(this) { handler(call) }
            mapOf("code" to 0, "message" to "success", "data" to data)
        } catch (e: CloudError) {
            mapOf("code" to e.code, "message" to e.message, "data" to e.data)
        }
    }

    private fun iotDoor(body: JSONObject, raw: ByteArray, headers: Map<String, String>): Any? {
        val path = body.getString("path") ?: ""
        val handler = iotRoutes[if (path.startsWith("/")) path else "/$path"] ?: return mapOf("code" to 404, "message" to "no such api")
        val account = session(headers["iottoken"]) ?: return mapOf("code" to 401, "message" to "identity invalid")
        val params = body.getJSONObject("params") ?: JSONObject()
        return try {
            val data = synchronized(this) { handler(Call("POST", path, emptyMap(), params, raw, headers, account)) }
            mapOf("code" to 200, "message" to "success", "data" to data)
        } catch (e: CloudError) {
            mapOf("code" to e.code, "message" to e.message)
        }
    }

    /** Opens a session for the account: the token is also the OpenAccount auth code. */
    fun login(account: Account): Map<String, Any?> {
        val token = account.id + "." + newId("t")
        tokens[token] = account.id
        return mapOf("token" to token, "identityid" to account.identityid)
    }

    companion object {
        const val APPID = "bta-app"

        fun md5(s: String): String =
            MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
