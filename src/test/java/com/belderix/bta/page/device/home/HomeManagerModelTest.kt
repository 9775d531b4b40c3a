/*
 * Calls the home-management model against the cloud and checks both its answers and the cloud's
 * stored state. A helper turns each callback call into a plain return value, so the calls read in
 * sequence.
 */
package com.belderix.bta.page.device.home

import com.alibaba.fastjson.JSONObject
import com.belderix.bta.CloudTest
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.page.device.home.model.HomeManagerModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeManagerModelTest : CloudTest() {
    /**
     * The model is a shared instance from getInstance.
     */
    private val model = HomeManagerModel.getInstance()

    /** Runs one call; its answer, or "fail <code>". */
    private fun call(send: (ApiDataCallBack<Any?>) -> Unit): Any? {
        // Success gives the data as is, and failure gives "fail " plus the error code. The main
        // looper is idled until either callback runs.
        var result: Any? = null
        var done = false
        send(object : ApiDataCallBack<Any?>() {
            override fun onSuccess(data: Any?) { result = data; done = true }

            override fun onFail(code: Int, msg: String?) { result = "fail $code"; done = true }
        })
        idleUntil { done }
        return result
    }

    @Test
    fun homeManagementCallsReachTheCloudAndAnswer() {
        signIn()
        // Adding a home answers with the new homeId, which is then used for every later call.
        val id = (call { model.addHomeInfo("Cabin", it) } as JSONObject).getString("homeId")
        assertEquals("Cabin", cloud.homes.first { it.homeId == id }.name)

        call { model.updateHomeName(id, "Lake cabin", "101010100", it) }
        val home = call { model.getHomeDetailInfo(id, it) } as JSONObject
        assertEquals("Lake cabin", home.getString("name"))
        assertEquals("101010100", home.getString("locationId"))

        assertEquals("Sunny", (call { model.userhomeWeatherCurrentGet("101010100", it) } as JSONObject).getString("weather_text"))
        // For an unknown location id the weather call fails with the cloud's code 2003.
        assertEquals("fail 2003", call { model.userhomeWeatherCurrentGet("999", it) })

        // Sets a property on the second cloud device, so the query's properties can be checked.
        cloud.devices[1].props["PowerSwitch"] = 1
        // Page 1 with size 10 returns both of h2001's devices, iot3001 first.
        var page = call { model.userHomeDeviceQuery("h2001", 1, 10, it) } as JSONObject
        assertEquals(listOf("iot3001", "iot3002"), page.getJSONArray("data").map { (it as JSONObject).getString("iotId") })
        assertEquals(1, page.getJSONArray("data").getJSONObject(1).getJSONObject("properties").getIntValue("PowerSwitch"))
        // Reorder answers null on success. Moving iot3002 to index 0 puts it first in the next
        // query.
        assertNull(call { model.userHomeDeviceReorder("h2001", "iot3002", 0, it) })
        page = call { model.userHomeDeviceQuery("h2001", 1, 10, it) } as JSONObject
        assertEquals(listOf("iot3002", "iot3001"), page.getJSONArray("data").map { (it as JSONObject).getString("iotId") })

        call { model.deleteHomeData(id, it) }
        assertFalse(cloud.homes.any { it.homeId == id })
        // Once deleted, the home's details fail with code 2001.
        assertEquals("fail 2001", call { model.getHomeDetailInfo(id, it) })
    }
}
