/*
 * Tests of the home tab's virtual-button list. Buttons are rows of the cloud's "virtual" table,
 * each tied to a home id. openHome builds the home activity, waits for its first refresh to end
 * and selects the tab tagged VIRTUAL_BUTTON_TAB_ROOM_ID. buttons then waits for the child fragment
 * that lists them. The list is cached in preferences under a user-and-home key, and the tests
 * check that cache on errors and on an empty result.
 */
package com.belderix.bta.page.device.home.virtualbtn

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSONObject
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.R
import com.belderix.bta.page.device.home.UserHomeFragment
import com.belderix.bta.page.device.home.UserHomePresenter.Companion.VIRTUAL_BUTTON_TAB_ROOM_ID
import com.belderix.bta.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.cloud.CloudError
import standin.cloud.Home

@RunWith(RobolectricTestRunner::class)
class UserHomeVirtualBtnTest : CloudTest() {

    /**
     * Adds one button row; the vid is "v" plus the id, and the home defaults to h2001.
     */
    private fun button(id: Long, name: String, home: String = "h2001") =
        cloud.table("virtual").add(JSONObject.parseObject("""{"vid":"v$id","virtual_id":$id,"name":"$name","homeid":"$home"}"""))

    /** Opens the home tab as the app does and, once loaded, its virtual-button tab. */
    private fun openHome(signIn: Boolean = true): UserHomeFragment {
        // signIn = false reuses the session from an earlier call in the same test.
        if (signIn) signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().getTab(HomeActivity.TAB_HOME) as UserHomeFragment
        // The tab is clicked only after the first refresh stops spinning.
        idleUntil { !home.requireView().findViewById<SwipeRefreshLayout>(R.id.home_refresh).isRefreshing }
        selectTab(home)
        return home
    }

    private fun selectTab(home: UserHomeFragment) {
        // The tab is found by its tag, not its position or text.
        home.requireView().findViewById<LinearLayout>(R.id.home_tabs).findViewWithTag<android.view.View>(VIRTUAL_BUTTON_TAB_ROOM_ID).performClick()
    }

    private fun buttons(home: UserHomeFragment): UserHomeVirtualBtnFragment {
        // The child fragment is created after the tab click, so the wait covers both the fragment
        // and its view.
        idleUntil { home.childFragmentManager.findFragmentById(R.id.home_virtual)?.view != null }
        return home.childFragmentManager.findFragmentById(R.id.home_virtual) as UserHomeVirtualBtnFragment
    }

    private fun list(f: UserHomeVirtualBtnFragment) = f.requireView().findViewById<ListView>(R.id.virtual_btn_list)

    private fun rows(f: UserHomeVirtualBtnFragment): List<Any?> {
        // Without an adapter yet, the list counts as empty rather than failing.
        val adapter = list(f).adapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getItem(it) }
    }

    /**
     * The cache key combines user u1001, home h2001 and the list name.
     */
    private fun cache() = SpUtil.getForceString(AApplication.getInstance(), "u1001|h2001|homeVirtual")

    @Test
    fun listShowsTheCurrentHomesButtons() {
        button(8001, "Door button")
        button(8002, "Bed button")
        // A button of another home must not show in h2001's list.
        cloud.homes.add(Home("h2003", "u1001", "Holiday home"))
        button(8003, "Pool button", "h2003")
        val f = buttons(openHome())
        idleUntil { rows(f) == listOf("Door button", "Bed button") }
    }

    @Test
    fun serverErrorShowsTheListCachedForTheUserAndHome() {
        button(8001, "Door button")
        idleUntil { rows(buttons(openHome())) == listOf("Door button") }
        // Every list request now fails, so the second home must show the rows cached by the first.
        cloud.route("GET", "/app/v1/virtual/list") { throw CloudError(500, "server busy") }
        val f = buttons(openHome(signIn = false))
        idleUntil { rows(f) == listOf("Door button") }
    }

    @Test
    fun noButtonsShowsNoneAndEmptiesTheCache() {
        button(8001, "Door button")
        val home = openHome()
        idleUntil { rows(buttons(home)) == listOf("Door button") && !cache().isNullOrEmpty() }
        // With the table emptied, reselecting the tab reloads, stores an empty string as the cache
        // and shows no rows.
        cloud.table("virtual").clear()
        selectTab(home)
        idleUntil { cache() == "" }
        assertEquals(emptyList<Any>(), rows(buttons(home)))
    }

    @Test
    fun renameSavesTheNameInTheCloudAndShowsIt() {
        button(8001, "Door button")
        val f = buttons(openHome())
        idleUntil { rows(f).size == 1 }
        // A long press on the first row opens the rename dialog, whose view is the name field.
        list(f).onItemLongClickListener.onItemLongClick(list(f), null, 0, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText("Front door")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { rows(f) == listOf("Front door") }
        assertEquals("Front door", cloud.table("virtual").single().getString("name"))
    }

    @Test
    fun deleteRemovesTheTickedButtonsFromTheCloudAndTheList() {
        button(8001, "Door button")
        button(8002, "Bed button")
        button(8003, "Hall button")
        val f = buttons(openHome())
        idleUntil { rows(f).size == 3 }
        // Rows 0 and 2 are ticked and deleted. Only the middle row remains in the list and the
        // cloud, and no row stays ticked.
        list(f).setItemChecked(0, true)
        list(f).setItemChecked(2, true)
        f.requireView().findViewById<android.view.View>(R.id.virtual_btn_delete).performClick()
        idleUntil { rows(f) == listOf("Bed button") }
        assertEquals(listOf(8002L), cloud.table("virtual").map { it.getLong("virtual_id") })
        assertEquals(0, list(f).checkedItemCount)
    }
}
