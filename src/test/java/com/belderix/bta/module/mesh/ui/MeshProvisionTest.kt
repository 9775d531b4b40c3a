/*
 * Tests mesh provisioning end to end, from tapping a found light on the add page to the device
 * being bound in the cloud and listed at home. The add-device helpers set up the nearby light and
 * follow intents into MeshProvisionActivity. Progress is read from its single
 * MeshProvisionFragment: the prompt list, mIconIds for step icons, and the fail and progress
 * views. The tests cover a clean run, a failure and retry where the fragment view is rebuilt
 * mid-run, and a light the cloud already binds to another account.
 */
package com.belderix.bta.module.mesh.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.R
import com.belderix.bta.module.device.add.AddDeviceActivity
import com.belderix.bta.module.device.add.LIGHT
import com.belderix.bta.module.device.add.nearLight
import com.belderix.bta.module.device.add.next
import com.belderix.bta.module.device.add.openAddDevice
import com.belderix.bta.module.device.add.radioReset
import com.belderix.bta.module.device.add.rows
import com.belderix.bta.module.device.add.tap
import com.belderix.bta.module.mesh.ui.provision.MeshProvisionFragment
import com.belderix.bta.page.device.home.panel.openHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import qk.sdk.mesh.meshsdk.MeshHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeshProvisionTest : CloudTest() {

    @Before
    fun radio() = radioReset()

    private fun steps(page: MeshProvisionActivity) =
        page.supportFragmentManager.fragments.single() as MeshProvisionFragment

    private fun view(page: MeshProvisionActivity, id: Int): View = steps(page).requireView().findViewById(id)

    /** The home list shows the light, bound to the home with its uuid, and the home's mesh rule has it. */
    private fun assertLightAdded(home: HomeActivity) {
        // Covers the cloud's record, the local uuid-by-iotId store, the home's mesh rule and the
        // home list.
        val light = cloud.devices.single { it.deviceName == "light-09" }
        assertEquals(listOf("pkLight01", "h2001", "u1001", "Mesh light", LIGHT),
            listOf(light.productKey, light.homeId, light.owner, light.nickName, light.uuid))
        assertEquals(LIGHT, MXPreference.getUUIDByIotId(light.iotId))
        assertTrue(cloud.homes.first { it.homeId == "h2001" }.meshRule!!.contains(LIGHT))
        val list = home.getTab(HomeActivity.TAB_HOME).requireView().findViewById<android.widget.ListView>(R.id.home_devices)
        // The home list had two devices, so a count of 3 means the light was added. It is the
        // third row, index 2.
        idleUntil { list.adapter?.count == 3 }
        assertEquals("Mesh light", list.adapter.getItem(2))
    }

    @Test
    fun aFoundLightIsAddedStepByStepThenBoundAndListedAtHome() {
        nearLight()
        val home = openHome()
        val add = openAddDevice(home).get()
        idleUntil { rows(add, R.id.add_found) == listOf("Mesh light") }
        tap(add, R.id.add_found, "Mesh light")
        val page = next(add, MeshProvisionActivity::class.java).get()
        // The found row passes the light's uuid to the provisioning page.
        assertEquals(LIGHT, page.intent.getStringExtra("uuid"))
        val prompts = view(page, R.id.recycler_prompt) as RecyclerView
        // Six prompts are listed before any step runs.
        assertEquals(6, prompts.adapter!!.itemCount)

        idleUntil { page.isFinishing }
        // Of the six step icons, five end with the success icon.
        assertEquals(6, steps(page).mIconIds.size)
        assertEquals(5, steps(page).mIconIds.count { it == R.drawable.ilop_ota_success })
        // The time view ends at "100".
        assertEquals("100", (view(page, R.id.tv_time) as TextView).text.toString())
        // Provisioning closes the add page as well.
        assertTrue(add.isFinishing)
        assertLightAdded(home)
        // The screen is not shown failed later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // No failure shows after 61 seconds, even with the page done.
        assertEquals(View.GONE, view(page, R.id.add_device_fail).visibility)
    }

    @Test
    fun aPickedProductListsItsDevicesAndAFailedAddCanBeRetried() {
        nearLight()
        val home = openHome()
        val add = openAddDevice(home).get()
        tap(add, R.id.add_products, "Mesh light")
        // Tapping a product opens a second add page that hides the product list and lists only
        // that product's found devices.
        val product = next(add, AddDeviceActivity::class.java).get()
        assertEquals(View.GONE, product.findViewById<View>(R.id.add_products_box).visibility)
        idleUntil { rows(product, R.id.add_found) == listOf("Mesh light") }

        // Emptying the nearby list before the tap makes provisioning fail with "device not in
        // range".
        MeshHelper.NEARBY.clear()
        tap(product, R.id.add_found, "Mesh light")
        val page = next(product, MeshProvisionActivity::class.java).get()
        idleUntil { view(page, R.id.btn_retry).visibility == View.VISIBLE }
        assertEquals("device not in range", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, view(page, R.id.add_device_fail).visibility)
        assertEquals(View.GONE, view(page, R.id.container_progress).visibility)
        assertEquals("Failed to add the device", (view(page, R.id.tv_title) as TextView).text.toString())
        // A failed run leaves one icon, the failed one.
        assertEquals(listOf(R.drawable.icon_ota_failed), steps(page).mIconIds)

        nearLight()
        view(page, R.id.btn_retry).performClick()
        // The new steps' view made again (detached, attached) goes on with the same run.
        page.supportFragmentManager.executePendingTransactions()
        val shown = steps(page)
        page.supportFragmentManager.beginTransaction().detach(shown).commitNow()
        page.supportFragmentManager.beginTransaction().attach(shown).commitNow()
        idleUntil { page.isFinishing }
        // The retried run completes on the same fragment object: six icons, no failure view.
        assertEquals(listOf(6, View.GONE), listOf(shown.mIconIds.size, view(page, R.id.add_device_fail).visibility))
        // Success closes both add pages.
        assertTrue(product.isFinishing && add.isFinishing)
        assertLightAdded(home)
    }

    @Test
    fun aLightBoundToAnotherAccountFailsWithTheCloudsReason() {
        // The cloud already holds light-09 under user u1002 in home h2002.
        cloud.devices.add(standin.cloud.Device("iot3099", "pkLight01", "light-09", homeId = "h2002", owner = "u1002"))
        nearLight()
        val add = openAddDevice().get()
        idleUntil { rows(add, R.id.add_found) == listOf("Mesh light") }
        tap(add, R.id.add_found, "Mesh light")
        val page = next(add, MeshProvisionActivity::class.java).get()
        idleUntil { view(page, R.id.btn_retry).visibility == View.VISIBLE }
        // The cloud's refusal text reaches the user, and the device keeps its owner u1002.
        assertEquals("the device is bound to another account", ShadowToast.getTextOfLatestToast())
        assertEquals("u1002", cloud.devices.single { it.deviceName == "light-09" }.owner)
    }
}
