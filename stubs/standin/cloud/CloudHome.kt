// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

import com.alibaba.fastjson.JSONObject
import java.util.UUID

/** Home tab: homes, rooms, scenes, weather, groups, mesh keys, virtual buttons. */
internal fun StandInCloud.installHome() {
    fun homeOf(call: Call, id: String? = call.str("homeId")): Home {
        val user = call.user()
        return homes.firstOrNull { it.homeId == id && it.owner == user.id } ?: throw CloudError(2001, "home not found")
    }

    fun homeJson(h: Home) = JSONObject().fluentPutAll(mapOf("homeId" to h.homeId, "name" to h.name,
        "currentHome" to h.current, "locationId" to h.locationId))

    fun sceneOf(call: Call): JSONObject {
        val user = call.user()
        return table("scenes").firstOrNull { s -> s.getString("sceneId") == call.str("sceneId") &&
            homes.any { it.homeId == s.getString("homeId") && it.owner == user.id } } ?: throw CloudError(2002, "scene not found")
    }

    fun weatherOf(locationId: String?) =
        table("weather").firstOrNull { it.getString("locationId") == locationId } ?: throw CloudError(2003, "no weather for the location")

    iot("/living/home/query") { call ->
        val user = call.user()
        page(homes.filter { it.owner == user.id }.map { homeJson(it) }, call)
    }
    iot("/living/home/current/update") { call ->
        val home = homeOf(call)
        homes.filter { it.owner == home.owner }.forEach { it.current = it === home }
        null
    }
    iot("/living/home/update") { call ->
        val home = homeOf(call)
        call.str("name")?.let { home.name = it }
        call.str("locationId")?.let { home.locationId = it }
        null
    }
    iot("/living/home/create") { call ->
        val user = call.user()
        val name = call.str("name") ?: throw CloudError(2004, "name is empty")
        val home = Home(newId("h"), user.id, name, current = homes.none { it.owner == user.id })
        homes.add(home)
        mapOf("homeId" to home.homeId)
    }
    iot("/living/home/get") { call -> homeJson(homeOf(call)) }
    iot("/living/home/delete") { call ->
        val home = homeOf(call)
        homes.remove(home)
        devices.filter { it.homeId == home.homeId }.forEach { it.homeId = null }
        table("rooms").removeIf { it.getString("homeId") == home.homeId }
        if (home.current) homes.firstOrNull { it.owner == home.owner }?.current = true
        null
    }
    // The devices of a home, in their order, with the asked properties.
    iot("/living/home/element/query") { call ->
        val home = homeOf(call)
        val names = call.body.getJSONArray("propertyIdentifiers")?.map { it.toString() } ?: emptyList()
        page(devices.filter { it.homeId == home.homeId }.map { d ->
            deviceJson(d, call.account).fluentPut("properties", names.filter { it in d.props }.associateWith { d.props[it] })
        }, call)
    }
    iot("/living/home/element/reorder") { call ->
        val home = homeOf(call)
        val device = devices.firstOrNull { it.iotId == call.str("elementId") && it.homeId == home.homeId }
            ?: throw CloudError(2005, "device not in the home")
        devices.remove(device)
        val anchor = devices.filter { it.homeId == home.homeId }.getOrNull(call.int("targetOrder") ?: 0)
        if (anchor == null) devices.add(device) else devices.add(devices.indexOf(anchor), device)
        null
    }
    iot("/living/weather/current/get") { call -> call.user(); weatherOf(call.str("locationId")) }
    iot("/living/home/room/list") { call ->
        val home = homeOf(call)
        page(table("rooms").filter { it.getString("homeId") == home.homeId }, call)
    }
    iot("/living/scene/query") { call ->
        val home = homeOf(call)
        page(table("scenes").filter { it.getString("homeId") == home.homeId }, call)
    }
    // A scene with the number of its devices that are offline.
    iot("/living/scene/get") { call ->
        val scene = sceneOf(call)
        val ids = scene.getJSONArray("iotIds")?.map { it.toString() } ?: emptyList()
        JSONObject().fluentPutAll(scene).fluentPut("offline", devices.count { it.iotId in ids && it.status != 1 })
    }
    iot("/living/scene/fire") { call ->
        val scene = sceneOf(call)
        scene["fired"] = scene.getIntValue("fired") + 1
        null
    }

    route("GET", "/app/v1/weather/oneHour") { call -> call.user(); weatherOf(call.str("location_key")) }
    route("GET", "/app/v1/home/mesh/networkKey") { call ->
        val home = homeOf(call, call.str("homeid"))
        if (home.netKey == null) home.netKey = UUID.randomUUID().toString().replace("-", "").uppercase()
        mapOf("network_key" to home.netKey)
    }
    // The app sends the home id as network_key.
    route("GET", "/app/v1/device/group/ctrl/list") { call ->
        val home = homeOf(call, call.str("network_key"))
        mapOf("list" to table("groups").filter { it.getString("network_key") == home.homeId })
    }
    route("GET", "/app/v1/virtual/list") { call ->
        val home = homeOf(call, call.str("homeid"))
        val list = table("virtual").filter { it.getString("homeid") == home.homeId }
        if (list.isEmpty()) throw CloudError(10404, "no virtual button")
        mapOf("list" to list)
    }
}
