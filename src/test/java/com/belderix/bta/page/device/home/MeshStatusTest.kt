/*
 * Tests how the home page reaches the mesh and shows live device state. Each test starts from the
 * same reset: mesh statics cleared, one provisioned light in range with a set state, and location
 * permission granted. Opening the home fetches the home's net key, connects to the proxy and
 * subscribes to node status. Status arrives as MeshDeviceNodeStatusBean events on EventBus, which
 * the test collects, and as the state line of the light's row. UserHomePresenter's static flag and
 * heartbeat check are driven directly to cover connect guards and going offline.
 */
package com.belderix.bta.page.device.home

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.R
import com.belderix.bta.page.device.bean.MeshDeviceNodeStatusBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.mesh.MeshNetwork
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MeshStatusTest : CloudTest() {
    /**
     * The light's uuid, used as the node id and as the key in the status and heartbeat maps.
     */
    private val light = "0000380846500001"
    /**
     * Every status event in order. Tests read the last one.
     */
    private val status = CopyOnWriteArrayList<MeshDeviceNodeStatusBean>()
    private val subscriber = object {
        @Subscribe
        fun on(e: MeshDeviceNodeStatusBean) { status.add(e) }
    }

    @Before
    fun meshNearby() {
        // These mesh, presenter and data-center values are static, so they are cleared before each
        // test to keep one test's connection and heartbeats from carrying into the next.
        MeshHelper.deleteCurrentMeshNetwork(null)
        MeshSDK.disConnect()
        MeshSDK.isSubscribeDeviceStatusSuccess = false
        UserHomePresenter.IS_IN_CONNECT = false
        UserHomePresenter.stopHeartBeatCheck()
        DeviceDataCenter.getInstance().deviceHeatBeatMap.clear()
        MeshHelper.setNodeInRange(light, true)
        // The network now holds the light as a provisioned node, and setNodeState gives it the
        // state it reports on connect.
        MeshHelper.requireMeshNetwork().nodes.add(MeshNetwork.ProvisionedMeshNode(light, 2))
        MeshHelper.setNodeState(light, "0100", "01")
        shadowOf(AApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Registered last, so status events from the setup are not collected.
        EventBus.getDefault().register(subscriber)
    }

    @After
    fun unregister() = EventBus.getDefault().unregister(subscriber)

    private fun bluetooth(on: Boolean) {
        val manager = AApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        shadowOf(manager.adapter).setEnabled(on)
    }

    private fun openHome(): UserHomeFragment {
        signIn()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val refresh = activity.getTab(HomeActivity.TAB_HOME).requireView().findViewById<SwipeRefreshLayout>(R.id.home_refresh)
        // Returns only once the home tab's first refresh has ended.
        idleUntil { !refresh.isRefreshing }
        return activity.getTab(HomeActivity.TAB_HOME) as UserHomeFragment
    }

    /** The state line of the row shown for the device (rows as drawn). */
    private fun shownState(home: UserHomeFragment, name: String): String? {
        val list = home.requireView().findViewById<ListView>(R.id.home_devices)
        // Only rows actually laid out are read. The name is in text1 and the state in text2, and
        // the result is null when no drawn row has that name.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(android.R.id.text1).text == name }
            ?.findViewById<TextView>(android.R.id.text2)?.text?.toString()
    }

    @Test
    fun homeWithoutKeyFetchesItConnectsAndReportsLiveStatus() {
        bluetooth(true)
        val home = openHome()
        idleUntil { status.isNotEmpty() }
        // The home had no key. The one the cloud now holds was fetched and stored per home, set as
        // current and made the only network key.
        val key = cloud.homes[0].netKey!!
        assertEquals(key, MXPreference.getNetKeyByHome("h2001"))
        assertEquals(key, MeshHelper.getCurrentNetKey())
        assertEquals(listOf(key), MeshSDK.getAllNetworkKey())
        // The app key is the same key in upper case.
        assertEquals(key.uppercase(), MeshHelper.getMeshNetwork().appKeys.single().key)
        assertEquals(AApplication.getInstance().getString(R.string.bluetooth_connect_success), ShadowToast.getTextOfLatestToast())
        // The pending-connect flag is cleared once the connect succeeds.
        assertFalse(UserHomePresenter.IS_IN_CONNECT)
        assertEquals(MeshDeviceNodeStatusBean(light, "Online", "01"), status.last())
        idleUntil { shownState(home, "Living room light") == "On" }
        // The socket is not a mesh node, so its row has an empty state.
        assertEquals("", shownState(home, "Desk socket"))

        // A state change on the node posts a new status at once, with no idling, and records the
        // switch state under the uuid.
        MeshHelper.setNodeState(light, "0100", "00")
        assertEquals(MeshDeviceNodeStatusBean(light, "Online", "00"), status.last())
        assertEquals("00", DeviceDataCenter.getInstance().deviceSwitchMap[light])
        idleUntil { shownState(home, "Living room light") == "Off" }

        // Silent past the heartbeat: the next check marks it offline.
        DeviceDataCenter.getInstance().deviceHeatBeatMap[light] = System.currentTimeMillis() - 31_000
        // The check is stopped and then subscribed again, so a fresh check runs now and does not
        // wait for the old schedule.
        UserHomePresenter.stopHeartBeatCheck()
        UserHomePresenter.subscribeMeshDevice()
        idleUntil { status.last().status == "Offline" }
        // Going offline resets the node's heartbeat time to 0.
        assertEquals(0L, DeviceDataCenter.getInstance().deviceHeatBeatMap[light])
        idleUntil { shownState(home, "Living room light") == "Offline" }
    }

    @Test
    fun bluetoothOffOrAPendingConnectMeansNoConnect() {
        bluetooth(false)
        openHome()
        idleUntil { MXPreference.getNetKeyByHome("h2001").isNotEmpty() }
        // With Bluetooth off the key is still fetched, but no connect is tried and no toast is
        // shown.
        assertFalse(MeshHelper.isConnectedToProxy())
        assertNull(ShadowToast.getTextOfLatestToast())

        bluetooth(true)
        UserHomePresenter.IS_IN_CONNECT = true
        // While the pending flag is set the call does nothing.
        UserHomePresenter.connctDeviceAndGetStatus()
        assertFalse(MeshHelper.isConnectedToProxy())
        UserHomePresenter.IS_IN_CONNECT = false
        UserHomePresenter.connctDeviceAndGetStatus()
        // With the flag clear, the connect has finished by the time the call returns, with no
        // idling.
        assertTrue(MeshHelper.isConnectedToProxy())
    }

    @Test
    fun aFailedConnectReleasesThePendingFlag() {
        bluetooth(true)
        MeshHelper.setNodeInRange(light, false)
        openHome()
        idleUntil { MXPreference.getNetKeyByHome("h2001").isNotEmpty() }
        // An out-of-range node gives no connection and no status events.
        assertFalse(MeshHelper.isConnectedToProxy())
        assertTrue(status.isEmpty())
        MeshHelper.setNodeInRange(light, true)
        // A later connect succeeds, so the failed one did not leave the pending flag set.
        UserHomePresenter.connctDeviceAndGetStatus()
        assertTrue(MeshHelper.isConnectedToProxy())
    }
}
