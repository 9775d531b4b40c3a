/*
 * Checks the page that picks a virtual button for a scene action: it shows the account's gateway,
 * its action abilities and the virtual buttons of the current home, and returns the tapped button.
 * buttons() seeds two buttons in two homes before each test. openPage() lets the home tab finish
 * loading before the page opens, so the current home is set. Lists are read through their
 * adapters' items.
 */
package com.belderix.bta.page.scene.action.virtual

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSONObject
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.R
import com.belderix.bta.page.device.home.UserHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.Device
import standin.cloud.Home

@RunWith(RobolectricTestRunner::class)
class ChoiceVirtualTest : CloudTest() {

    @Before
    fun buttons() {
        // Door button belongs to h2001; Pool button belongs to a second home, h2003, owned by the
        // same account.
        cloud.table("virtual").add(JSONObject.parseObject("""{"vid":"v1","virtual_id":8001,"name":"Door button","homeid":"h2001"}"""))
        cloud.homes.add(Home("h2003", "u1001", "Holiday home"))
        cloud.table("virtual").add(JSONObject.parseObject("""{"vid":"v2","virtual_id":8002,"name":"Pool button","homeid":"h2003"}"""))
    }

    /** Signs in, lets the home tab load (it makes its home current), then opens the page's route. */
    private fun openPage(): ChoiceVirtualActivity {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().getTab(HomeActivity.TAB_HOME) as UserHomeFragment
        // The refresh indicator going off marks the end of the home tab's load.
        idleUntil { !home.requireView().findViewById<SwipeRefreshLayout>(R.id.home_refresh).isRefreshing }
        val intent = Router.intentFor(AApplication.getInstance(), "/page/scene/action/virtual", null)
        return Robolectric.buildActivity(ChoiceVirtualActivity::class.java, intent).setup().get()
    }

    private fun rows(page: ChoiceVirtualActivity, id: Int): List<Any?> {
        // A list without an adapter has no rows yet.
        val adapter = page.findViewById<ListView>(id).adapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getItem(it) }
    }

    private fun gateway(page: ChoiceVirtualActivity) = page.findViewById<TextView>(R.id.choice_virtual_gateway).text.toString()

    @Test
    fun showsTheGatewayItsActionAbilitiesAndTheCurrentHomesButtons() {
        cloud.devices.add(Device("iot3003", "pkGateway01", "gateway-01", "Hall gateway", owner = "u1001"))
        val page = openPage()
        idleUntil { gateway(page) == "Hall gateway" && rows(page, R.id.choice_virtual_abilities).isNotEmpty() &&
            rows(page, R.id.choice_virtual_buttons).isNotEmpty() }
        // The gateway's two action abilities are listed.
        assertEquals(listOf("Press a virtual button", "Run a local scene"), rows(page, R.id.choice_virtual_abilities))
        // Only the button of the current home is listed; Pool button in h2003 is left out.
        assertEquals(listOf("Door button"), rows(page, R.id.choice_virtual_buttons))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.choice_virtual_content).visibility)
    }

    @Test
    fun aGatewayOnlySharedWithTheAccountGivesTheEmptyState() {
        // This gateway is owned by another account and only shared with the signed-in one.
        cloud.devices.add(Device("iot3004", "pkGateway01", "gateway-02", "Friend gateway", "h2002", "u1002", users = mutableListOf("u1001")))
        val page = openPage()
        // A shared gateway counts as none: the gateway line shows the no-gateway text and the
        // content is hidden.
        idleUntil { gateway(page) == page.getString(R.string.choice_virtual_no_gateway) }
        assertEquals(View.GONE, page.findViewById<View>(R.id.choice_virtual_content).visibility)
    }

    @Test
    fun tappingAButtonReturnsItWithTheGateway() {
        cloud.devices.add(Device("iot3003", "pkGateway01", "gateway-01", "Hall gateway", owner = "u1001"))
        val page = openPage()
        idleUntil { rows(page, R.id.choice_virtual_buttons).isNotEmpty() }
        shadowOf(page.findViewById<ListView>(R.id.choice_virtual_buttons)).performItemClick(0)
        // A tap finishes the page at once with RESULT_OK.
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val result = shadowOf(page).resultIntent
        // The result carries the gateway's iotId and the button's vid, virtual_id and name;
        // virtual_id comes back as a Long, 8001L.
        assertEquals(listOf("iot3003", "v1", 8001L, "Door button"), listOf("iotId", "vid", "virtual_id", "name").map { result.extras!!.get(it) })
    }
}
