/*
 * Tests the home tab's UserHomeFragment as it loads and refreshes the current home: name, weather,
 * scenes, tab bar, device rows and room groups, with a cache fallback. Each test opens
 * HomeActivity and waits out the first refresh, then reads views through small helpers. Tests
 * change cloud tables or call the presenter, and then check the views, the MXPreference and home
 * caches and the cloud's stored flags. Scene change notices are collected from EventBus.
 */
package com.belderix.bta.page.device.home

import android.app.AlertDialog
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.R
import com.belderix.bta.data.model.SceneEventMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.cloud.CloudError
import standin.cloud.Device
import standin.cloud.Home
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UserHomeTest : CloudTest() {
    /**
     * Every SceneEventMessage posted while the test runs.
     */
    private val sceneEvents = CopyOnWriteArrayList<SceneEventMessage>()
    private val subscriber = object {
        @Subscribe
        fun on(e: SceneEventMessage) { sceneEvents.add(e) }
    }

    @Before
    fun register() = EventBus.getDefault().register(subscriber)

    @After
    fun unregister() = EventBus.getDefault().unregister(subscriber)

    /** Signs in, opens HomeActivity and waits until the home tab stops refreshing. */
    private fun openHome(signIn: Boolean = true): UserHomeFragment {
        // signIn = false lets a test sign in, or change the cloud, before the home opens.
        if (signIn) signIn()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val fragment = activity.getTab(HomeActivity.TAB_HOME) as UserHomeFragment
        idleUntil { !refresh(fragment).isRefreshing }
        return fragment
    }

    private fun refresh(f: UserHomeFragment) = f.requireView().findViewById<SwipeRefreshLayout>(R.id.home_refresh)

    private fun text(f: UserHomeFragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    private fun labels(f: UserHomeFragment, id: Int): List<String> {
        val bar = f.requireView().findViewById<LinearLayout>(id)
        // The tab and scene bars hold one TextView per label, in order.
        return (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() }
    }

    private fun rows(f: UserHomeFragment): List<Any> {
        // Adapter items are returned as they are, so they compare equal to the plain name strings.
        val adapter = f.requireView().findViewById<ListView>(R.id.home_devices).adapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getItem(it) }
    }

    private fun pull(f: UserHomeFragment) {
        // The listener is private, so reflection calls it the way a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Refreshing is set to true first, so the wait below really waits for this refresh to end.
        refresh(f).isRefreshing = true
        (listener.get(refresh(f)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { !refresh(f).isRefreshing }
    }

    @Test
    fun loadShowsTheCurrentHomeWithWeatherScenesTabsAndDevicesThenRefreshes() {
        cloud.homes.add(Home("h2003", "u1001", "Holiday home"))
        // A virtual button in h2001, a device shared from h2002 to u1001, and the first device put
        // in room r5001.
        cloud.table("virtual").add(JSONObject.parseObject("""{"vid":"v1","virtual_id":8001,"name":"Door button","homeid":"h2001"}"""))
        cloud.devices.add(Device("iot3009", "pkLight01", "light-09", "Friend light", "h2002", "u1002", users = mutableListOf("u1001")))
        cloud.devices[0].roomId = "r5001"
        val f = openHome()
        assertEquals("My home", text(f, R.id.home_name))
        assertEquals("h2001", MXPreference.getCurrentHomeId())
        // Temperature and weather text combine into "21°C Sunny".
        assertEquals("21°C Sunny", text(f, R.id.home_weather))
        assertEquals(listOf("Good night"), labels(f, R.id.home_scenes))
        // Order: all devices, virtual buttons, shared, then rooms.
        assertEquals(listOf("All devices", "Virtual buttons", "Shared with me", "Living room", "Bedroom"), labels(f, R.id.home_tabs))
        idleUntil { rows(f).size == 2 }
        assertEquals(listOf("Living room light", "Desk socket"), rows(f))

        val tabs = f.requireView().findViewById<LinearLayout>(R.id.home_tabs)
        tabs.getChildAt(1).performClick()
        // The virtual tab shows a child fragment in home_virtual, not list rows.
        idleUntil { f.childFragmentManager.findFragmentById(R.id.home_virtual) != null }
        tabs.getChildAt(2).performClick()
        idleUntil { rows(f) == listOf("Friend light") }
        // A room: its groups, then its devices.
        tabs.getChildAt(3).performClick()
        idleUntil { rows(f) == listOf("Living room lights", "Living room light") }

        cloud.homes.first { it.homeId == "h2001" }.name = "Our flat"
        // Only a pull reloads the renamed home.
        pull(f)
        assertEquals("Our flat", text(f, R.id.home_name))
    }

    @Test
    fun noHomeShowsTheNoHomeViewAndStops() {
        // Removing all of u1001's homes leaves none to load.
        cloud.homes.removeIf { it.owner == "u1001" }
        val f = openHome()
        assertTrue(f.requireView().findViewById<TextView>(R.id.home_no_home).isShown)
        assertEquals(emptyList<String>(), labels(f, R.id.home_tabs))
    }

    @Test
    fun listErrorFallsBackToTheCachedHomeOrShowsTheMessage() {
        signIn()
        // The home list call now fails with 500.
        cloud.iot("/living/home/query") { throw CloudError(500, "server busy") }
        var f = openHome(signIn = false)
        // With no cached home, the cloud's message is shown and the name stays empty.
        assertEquals("server busy", ShadowToast.getTextOfLatestToast())
        assertEquals("", text(f, R.id.home_name))

        cloud.reset()
        signIn()
        // One good load fills the cache before the list call fails again.
        openHome(signIn = false)
        cloud.iot("/living/home/query") { throw CloudError(500, "server busy") }
        f = openHome(signIn = false)
        assertEquals("My home", text(f, R.id.home_name))
        // From cache the name and room tabs are back, but the virtual and shared tabs are not.
        assertEquals(listOf("All devices", "Living room", "Bedroom"), labels(f, R.id.home_tabs))
    }

    @Test
    fun switchHomeMakesItCurrentEverywhereAndReloads() {
        cloud.homes.add(Home("h2003", "u1001", "Holiday home"))
        cloud.table("rooms").add(JSONObject.parseObject("""{"roomId":"r5003","homeId":"h2003","roomName":"Terrace"}"""))
        val f = openHome()
        f.requireView().findViewById<TextView>(R.id.home_name).performClick()
        // The picker's item 1 is the second home, h2003.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        idleUntil { labels(f, R.id.home_tabs).contains("Terrace") && !refresh(f).isRefreshing }
        assertEquals("Holiday home", text(f, R.id.home_name))
        // The new home has no weather and no scenes, so both are empty.
        assertEquals("", text(f, R.id.home_weather))
        assertEquals(emptyList<String>(), labels(f, R.id.home_scenes))
        assertEquals("h2003", MXPreference.getCurrentHomeId())
        assertEquals("h2003", HomeCachImp.getHomeCachImp().userSelectHomeGet("u1001")!!.homeId)
        // The cloud's current flag moves to h2003 and is cleared on h2001.
        idleUntil { cloud.homes.first { it.homeId == "h2003" }.current }
        assertFalse(cloud.homes.first { it.homeId == "h2001" }.current)
        // Switching posts exactly one scene event, of type "update".
        assertEquals("update", sceneEvents.single().type)
    }

    @Test
    fun editsKeepTheListInStepAndMovingAHomeReloadsItsWeather() {
        cloud.table("weather").add(JSONObject.parseObject("""{"locationId":"101020100","temperature":"25","weather_text":"Cloudy","weather_icon":2}"""))
        val f = openHome()
        val p = f.presenter
        // Renaming an unknown home changes nothing shown.
        p.homeUpDataForName("h9999", "Nobody")
        p.homeUpDataForName("h2001", "Our flat")
        assertEquals("Our flat", text(f, R.id.home_name))

        // A new location id reloads the weather for it ("25°C Cloudy") and is saved in the cloud.
        p.updateHomeLocation("h2001", "101020100", "China", "Shanghai", "Shanghai", "Huangpu", "Street 1")
        idleUntil { text(f, R.id.home_weather) == "25°C Cloudy" && cloud.homes[0].locationId == "101020100" }

        // The cloud has the home before the presenter is told it was added. Adding makes the new
        // home shown and current.
        cloud.homes.add(Home("h2003", "u1001", "Holiday home"))
        p.homeUpDataForAdd("h2003", "Holiday home")
        assertEquals("Holiday home", text(f, R.id.home_name))
        idleUntil { cloud.homes.first { it.homeId == "h2003" }.current }

        // Deleting the shown home falls back to h2001, which is left alone in the list and made
        // current again.
        p.homeUpDataForDel("h2003")
        assertEquals("Our flat", text(f, R.id.home_name))
        assertEquals(listOf("h2001"), p.homeListGet()!!.map { it.homeId })
        idleUntil { cloud.homes[0].current && MXPreference.getCurrentHomeId() == "h2001" }
    }

    @Test
    fun groupsAreFiledPerRoomAndMastersCarryTheirGroup() {
        // A group with no nodes, named under key h2001.
        cloud.table("groups").add(JSONObject.parseObject("""{"group_id":7002,"name":"Loose","network_key":"h2001","nodes":[]}"""))
        openHome()
        val center = DeviceDataCenter.getInstance()
        // Two entries: one per room key.
        idleUntil { center.groupHashMap.size == 2 }
        assertEquals(listOf(7001), center.groupHashMap["r5001"]!!.map { it.group_id })
        // A group with no room is filed under "defaultRoom".
        assertEquals(listOf(7002), center.groupHashMap["defaultRoom"]!!.map { it.group_id })
        assertEquals(listOf("iot3001", "iot3002"), center.groupNodeIotIdList)
        // Only one group has nodes, so there is one master, and it carries its group's id, name
        // and room.
        val master = center.groupMasterNodeHashMap.values.single()
        assertEquals("iot3001", master.iotid)
        assertEquals(7001, master.groupId)
        assertEquals("Living room lights", master.groupName)
        assertEquals("r5001", master.groupRoomId)
        assertEquals("Living room", master.groupRoomName)
    }
}
