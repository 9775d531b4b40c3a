/*
 * Robolectric tests of gateway provisioning. radioReset runs before each test, and nearGateway
 * puts a gateway in range. openGateway picks Gateway on the add page and returns the controller of
 * the provisioning page, so a test can drive its lifecycle. The page hosts exactly one fragment,
 * the progress fragment, and the tests read its steps, its percent, its failure and retry views,
 * and its step animation.
 */
package com.belderix.bta.page.deviceadd.qrcode

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.CloudTest
import com.belderix.bta.R
import com.belderix.bta.module.device.add.nearGateway
import com.belderix.bta.module.device.add.next
import com.belderix.bta.module.device.add.openAddDevice
import com.belderix.bta.module.device.add.radioReset
import com.belderix.bta.module.device.add.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ProvisionActivityTest : CloudTest() {

    @Before
    fun radio() = radioReset()

    /** The gateway picked on the add page. */
    private fun openGateway(): ActivityController<ProvisionActivity> {
        val add = openAddDevice().get()
        tap(add, R.id.add_products, "Gateway")
        return next(add, ProvisionActivity::class.java)
    }

    /**
     * single() asserts that the page holds exactly one fragment.
     */
    private fun view(page: ProvisionActivity, id: Int): View =
        page.supportFragmentManager.fragments.single().requireView().findViewById(id)

    private fun prompts(page: ProvisionActivity): List<String> {
        val list = view(page, R.id.recycler_prompt) as RecyclerView
        // The RecyclerView creates row views only after measure and layout. A 1000 by 1000 area
        // leaves room for both prompts, and only laid-out children are read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_prompt).text.toString() }
    }

    @Test
    fun aGatewayNearbyIsFoundThenBoundAndTheStepsEndAtAHundred() {
        nearGateway()
        val page = openGateway().get()
        assertEquals(listOf("Find the gateway nearby", "Bind the gateway to your account"), prompts(page))
        idleUntil { page.isFinishing }
        // Reaching the end shows 100 and finishes the page, and the gateway is bound to home h2001
        // for u1001.
        assertEquals("100", (view(page, R.id.tv_time) as TextView).text.toString())
        val gateway = cloud.devices.single { it.deviceName == "gw-01" }
        assertEquals(listOf("pkGateway01", "h2001", "u1001"), listOf(gateway.productKey, gateway.homeId, gateway.owner))
    }

    @Test
    fun withoutTheGatewayTheStepsFailAndARetryFindsIt() {
        val page = openGateway().get()
        // With no gateway in range the steps fail, showing the failure views and the retry button.
        idleUntil { view(page, R.id.btn_retry).visibility == View.VISIBLE }
        assertEquals("Failed to connect the device", (view(page, R.id.tv_title) as TextView).text.toString())
        assertEquals(View.VISIBLE, view(page, R.id.add_device_fail).visibility)

        nearGateway()
        view(page, R.id.btn_retry).performClick()
        // Retry asks for confirmation first. After it, the gateway is bound once, not twice.
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Try adding the device again?", shadowOf(confirm).message)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { page.isFinishing }
        assertEquals(1, cloud.devices.count { it.deviceName == "gw-01" })
    }

    @Test
    fun leavingAsAStepStartsStopsItsAnimation() {
        nearGateway()
        val page = openGateway()
        val progress = page.get().supportFragmentManager.fragments.single() as ProgressFragment
        // A step starts the animation, and leaving the page through destroy stops it.
        progress.calculateStep()
        assertTrue(progress.mProSetAni!!.isRunning)
        page.pause().stop().destroy()
        assertFalse(progress.mProSetAni!!.isRunning)
        // A step that comes after leaving (a late scan result) starts none.
        progress.calculateStep()
        assertFalse(progress.mProSetAni!!.isRunning)
    }
}
