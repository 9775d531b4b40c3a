/*
 * Checks the share page: the list of the account's own devices, the list of devices shared with
 * it, the choice mode that shares several devices at once, and leaving a share. openShare() signs
 * in, loads the product list, routes to the page the way Mine's entry does, and builds the page
 * from the intent the router started. Helpers find a tab's RefreshRecycleViewLayout, count its
 * rows, and scroll to a row before returning it, so asking for the last row also loads the next
 * page. The choice action in the bar is looked up by a view id equal to a string resource id, and
 * null means the bar has no such action.
 */
package com.belderix.bta.page.share

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout
import com.belderix.bta.ApplicationHelper
import com.belderix.bta.CloudTest
import com.belderix.bta.event.RoomUpdateEvent
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity
import com.belderix.bta.widget.RefreshLeftWipeRecycleView
import com.belderix.bta.share.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.cloud.Device

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest : CloudTest() {

    /**
     * Kept so a test can recreate the page.
     */
    private lateinit var opened: ActivityController<ShareActivity>

    /** Signs in and opens the share page the way Mine's entry does. */
    private fun openShare(account: String = "13800000000"): ShareActivity {
        signIn(account)
        MXIlopHelper.downloadMxProduct()
        // The product list must be filled before the page opens, so the test waits for
        // ApplicationHelper.globalProductList.
        idleUntil { ApplicationHelper.globalProductList.isNotEmpty() }
        val app = AApplication.getInstance()
        Router.getInstance().toUrl(app, "https://com.belderix.bta/page/share")
        opened = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        return opened.get()
    }

    /**
     * Tab 0 is the MyDeviceFragment; any other tab is the first fragment that is not one.
     */
    private fun list(activity: ShareActivity, tab: Int): RefreshRecycleViewLayout =
        activity.supportFragmentManager.fragments.first { (tab == 0) == (it is MyDeviceFragment) }
            .requireView().findViewById(R.id.refresh_layout)

    private fun count(layout: RefreshRecycleViewLayout) = layout.recyclerView.adapter!!.itemCount

    private fun row(layout: RefreshRecycleViewLayout, position: Int): View {
        layout.recyclerView.scrollToPosition(position)
        idleUntil { layout.recyclerView.findViewHolderForAdapterPosition(position) != null }
        return layout.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun title(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Collects every view under root whose text matches.
     */
    private fun withText(root: View, text: String) = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * True only when there is at least one match and every match is shown.
     */
    private fun shown(root: View, text: String) = withText(root, text).let { it.isNotEmpty() && it.all { v -> v.isShown } }

    /**
     * Adds n lights with ids "iotX0" upwards, owned by the main account in h2001.
     */
    private fun addLights(n: Int) = repeat(n) { cloud.devices.add(Device("iotX$it", "pkLight01", "x$it", "Light $it", "h2001", "u1001")) }

    private fun choose(activity: ShareActivity) = activity.findViewById<View>(R.string.share_main_title_choice)

    @Test
    fun noDevicesShowsTheEmptyViewAndAFailureTheRetry() {
        // This account owns no devices, so both lists start empty.
        val activity = openShare("13900000000")
        val mine = list(activity, 0)
        idleUntil { shown(mine, activity.getString(R.string.share_list_empty_default)) }
        // The choice action is disabled while the list is empty.
        assertFalse(choose(activity).isEnabled)

        val shared = list(activity, 1)
        idleUntil { shown(shared, activity.getString(R.string.share_list_empty_default)) }
        // The sessions are copied and cleared so that the refresh fails with "identity invalid",
        // and they are put back before the retry.
        val sessions = HashMap(cloud.tokens)
        cloud.tokens.clear()
        shared.isRefreshing = true
        // The refresh is started by hand: refreshing is set on, then onRefresh is called on the
        // fragment.
        activity.supportFragmentManager.fragments.filterIsInstance<SharedDeviceFragment>()[0].onRefresh()
        idleUntil { shown(shared, "identity invalid") }
        cloud.tokens.putAll(sessions)
        // Shares the first device with this account, so the retry returns one row.
        cloud.devices[0].users.add("u1002")
        withText(shared, activity.getString(R.string.component_retry))[0].performClick()
        idleUntil { count(shared) == 1 && shared.recyclerView.isShown }
    }

    @Test
    fun aDeviceOpensItsUsersOnlyWhenShareable() {
        val activity = openShare()
        val layout = list(activity, 0)
        // The main account owns two devices; the one in row 1 cannot be shared.
        idleUntil { count(layout) == 2 }
        row(layout, 1).performClick()
        // An unshareable device shows a toast and opens nothing.
        assertEquals(activity.getString(R.string.device_not_share), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        row(layout, 0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("/page/share/subuser", next.data!!.path)
        // The row passes its iotId and device name to the users page.
        assertEquals("iot3001", next.getStringExtra("iotId"))
        assertEquals("Living room light", next.getStringExtra("deviceName"))
    }

    @Test
    fun chosenDevicesAreSharedAtOnce() {
        // A third device, so choice mode has two shareable rows.
        addLights(1)
        val activity = openShare()
        val layout = list(activity, 0)
        idleUntil { count(layout) == 3 }
        choose(activity).performClick()
        row(layout, 0).performClick()
        row(layout, 1).performClick()
        // Confirming while an unshareable device is chosen shows the same toast and starts
        // nothing.
        choose(activity).performClick()
        assertEquals(activity.getString(R.string.device_not_share), ShadowToast.getTextOfLatestToast())
        // Row 1 is tapped again to drop it, and row 2 is added.
        row(layout, 1).performClick()
        row(layout, 2).performClick()
        choose(activity).performClick()
        // The add-user page is started for a result with the chosen ids in tap order.
        val add = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf("iot3001", "iotX0"), add.getStringArrayListExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID_LIST))

        val page = Robolectric.buildActivity(ShareAddUserActivity::class.java, add).setup().get()
        // Switches to the email form, fills it in and submits.
        page.findViewById<TextView>(R.id.share_add_user_activity_email_account).performClick()
        page.findViewById<TextView>(R.id.share_add_user_activity_account_email).text = "friend@example.com"
        page.findViewById<View>(R.string.share_main_add_share_user_submit).performClick()
        idleUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The cloud records one share message for the friend per chosen device.
        assertEquals(listOf("iot3001", "iotX0"), cloud.table("messages").filter { it["userId"] == "u1002" }.map { it["targetId"] })

        // The result goes back to the share page, which leaves choice mode and resets the bar's
        // title.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null)
        idleUntil { (choose(activity) as TextView).text == activity.getString(R.string.share_main_title_choice) }
        row(layout, 0).performClick()
        // Out of choice mode, a tap opens the device's users again.
        assertEquals("/page/share/subuser", shadowOf(activity).nextStartedActivity.data!!.path)
    }

    @Test
    fun theBarFollowsTheTabShownAfterARecreationOrASwipe() {
        var activity = openShare()
        activity.findViewById<View>(R.id.share_main_activity_shared_device_button).performClick()
        activity = opened.recreate().get()
        // Recreated while the shared tab was showing, so the bar has no choice action.
        assertNull(choose(activity))
        activity.findViewById<View>(R.id.share_main_activity_my_device_button).performClick()
        val layout = list(activity, 0)
        // Back on the own-devices tab, choice comes back once the list has loaded.
        idleUntil { count(layout) == 2 && choose(activity).isEnabled }
        choose(activity).performClick()
        row(layout, 0).performClick()
        choose(activity).performClick()
        assertEquals(listOf("iot3001"), shadowOf(activity).nextStartedActivityForResult.intent.getStringArrayListExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID_LIST))
        // a swipe to the shared tab while choosing leaves no choice action there; back leaves the page
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        pager.beginFakeDrag()
        // Dragging left by 0.8 of the pager's width moves to the shared tab.
        pager.fakeDragBy(-0.8f * pager.width)
        pager.endFakeDrag()
        assertNull(choose(activity))
        activity.findViewById<View>(R.id.ui_nav_bar_nav_back).performClick()
        // Back finishes the page, even though choice mode was on when the tab changed.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theOtherSharedListTakesAnEmptyAnswerAfterARemoval() {
        cloud.devices[0].users.add("u1002")
        val second = SharedDeviceFragment2()
        // SharedDeviceFragment2 is added into the page's content view, separate from the page's
        // own fragments.
        openShare("13900000000").supportFragmentManager.beginTransaction().add(android.R.id.content, second).commitNow()
        val list = second.requireView().findViewById<RefreshLeftWipeRecycleView>(R.id.refresh_layout1).recyclerView
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        // After the removal, the device query answers null.
        cloud.iot("/living/device/query") { null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A null answer empties the list, and the cloud no longer lists the user.
        idleUntil { list.adapter!!.itemCount == 0 }
        assertTrue(cloud.devices[0].users.isEmpty())
    }

    @Test
    fun myDevicesComePageByPageAndChoiceStopsAtTwenty() {
        // With the two seeded devices the account owns 21, one more than the first page holds.
        addLights(19)
        val activity = openShare()
        val layout = list(activity, 0)
        // The first page holds 20 rows, and reaching row 19 loads the 21st.
        idleUntil { count(layout) == 20 }
        assertEquals("Living room light", title(row(layout, 0), R.id.share_my_device_list_recycle_item_title))
        assertTrue(choose(activity).isEnabled)
        row(layout, 19)
        idleUntil { count(layout) == 21 }
        assertFalse(layout.isRefreshing)
        choose(activity).performClick()
        (listOf(0) + (2..20) + 1).forEach { row(layout, it).performClick() }
        assertEquals(activity.getString(R.string.share_max_tip), ShadowToast.getTextOfLatestToast())
        choose(activity).performClick()
        val ids = shadowOf(activity).nextStartedActivityForResult.intent.getStringArrayListExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID_LIST)!!
        // The ids come back in tap order: "iot3001", then "iotX0" to "iotX18" from rows 2 to 20.
        assertEquals(listOf("iot3001") + (0..18).map { "iotX$it" }, ids)
    }

    @Test
    fun leavingADeviceSharedWithMe() {
        cloud.devices[0].users.add("u1002")
        // The current home is set so that the room update event can be checked against it.
        MXPreference.setCurrentHomeId("h2002")
        val events = ArrayList<RoomUpdateEvent>()
        // Collects the RoomUpdateEvent that leaving a share posts on EventBus.
        val subscriber = object {
            @Subscribe
            fun on(e: RoomUpdateEvent) { events.add(e) }
        }
        EventBus.getDefault().register(subscriber)
        val activity = openShare("13900000000")
        activity.findViewById<View>(R.id.share_main_activity_shared_device_button).performClick()
        assertNull(choose(activity))
        val layout = list(activity, 1)
        idleUntil { count(layout) == 1 }
        val row = row(layout, 0)
        assertEquals("Living room light", title(row, R.id.share_shared_device_list_recycle_item_title))
        // The description names the owner who shared the device.
        assertEquals("Shared by 13800000000", title(row, R.id.share_shared_device_list_recycle_item_desc))

        row.performLongClick()
        // Confirming the dialog leaves the share.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { events.isNotEmpty() }
        EventBus.getDefault().unregister(subscriber)
        // The event carries the current home id.
        assertEquals("h2002", events[0].homeId)
        assertTrue(shown(layout, activity.getString(R.string.share_list_empty_default)))
        assertTrue(cloud.devices[0].users.isEmpty())
        // Leaving also sends an unbindShared request.
        idleUntil { cloud.requests.any { it.path == "/app/v1/device/unbindShared" } }
    }
}
