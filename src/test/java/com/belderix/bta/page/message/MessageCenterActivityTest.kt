/*
 * Drives the message center through Robolectric against the cloud tables that CloudTest provides.
 * Each test seeds messages, push records or share offers, opens the page from the mine tab's
 * message entry, and waits with idleUntil for the lists and badges to change. Helpers find a tab
 * of the PageIndicator, its badge, the one visible fragment's list, and a row by adapter position.
 * row() scrolls to a position before returning its view, so asking for the last row is also how a
 * test makes the list load its next page. The built controller is kept so that closeCenter can
 * destroy it after each test.
 */
package com.belderix.bta.page.message

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.page.device.home.UserHomePresenter
import com.belderix.bta.page.message.base.viewcomponent.PageIndicator
import com.belderix.bta.page.message.utils.DateUtils
import com.belderix.bta.page.mine.home.MineHomePageFragment
import com.belderix.bta.widget.RefreshLeftWipeRecycleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.cloud.CloudError
import standin.cloud.Device
import standin.cloud.installMessage
import standin.cloud.offerShare

@RunWith(RobolectricTestRunner::class)
class MessageCenterActivityTest : CloudTest() {

    /**
     * Stays null until openCenter runs, so the safe call in closeCenter skips a test that failed
     * before the page was built.
     */
    private var opened: ActivityController<MessageCenterActivity>? = null
    /**
     * Kept after openCenter so the share test can read the home tab that stays open behind the
     * center.
     */
    private lateinit var home: HomeActivity

    /** Its pages leave EventBus, as when the page is left. */
    @After
    fun closeCenter() {
        opened?.destroy()
    }

    /** Signs in, opens the mine tab and its message entry, and waits for the first page. */
    private fun openCenter(): MessageCenterActivity {
        signIn()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // requireView throws when the fragment has no view, so the mine tab is shown before its
        // message entry is looked up.
        home.showTab(HomeActivity.TAB_MINE)
        (home.getTab(HomeActivity.TAB_MINE) as MineHomePageFragment).requireView()
            .findViewById<View>(com.belderix.bta.page.mine.R.id.mine_home_message_center_minenotifyitem).performClick()
        // The click only records the started intent on the shadow; the center is then built from
        // that same intent, so it gets the route data the mine entry sent.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals("/page/message", intent.data!!.path)
        val center = Robolectric.buildActivity(MessageCenterActivity::class.java, intent).setup().also { opened = it }.get()
        // The lists are found through the fragment manager, so nothing can be read until it holds
        // a fragment.
        idleUntil { center.supportFragmentManager.fragments.isNotEmpty() }
        return center
    }

    /**
     * Children follow indicator order; the titles test shows 0 as Alarms, 1 as Shares, 2 as
     * Notices and 3 as Push.
     */
    private fun tab(center: MessageCenterActivity, position: Int) =
        center.findViewById<PageIndicator>(R.id.message_indicator).getChildAt(position)

    /** The text of the view when it shows, else "". */
    private fun shown(parent: View, id: Int) = parent.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "" }

    /**
     * A hidden badge reads as "" through shown(), so "" means either no count or no badge.
     */
    private fun badge(center: MessageCenterActivity, position: Int) = shown(tab(center, position), R.id.message_tab_badge)

    /**
     * single() throws unless exactly one fragment is visible, so every lookup also checks that
     * switching tabs hid the previous list.
     */
    private fun list(center: MessageCenterActivity) =
        center.supportFragmentManager.fragments.single { !it.isHidden }.requireView() as RefreshLeftWipeRecycleView

    /**
     * itemCount includes the date header rows, not only messages.
     */
    private fun count(list: RefreshLeftWipeRecycleView) = list.recyclerView.adapter!!.itemCount

    /**
     * A holder exists only once the row has been laid out, so the scroll is followed by a wait for
     * it.
     */
    private fun row(list: RefreshLeftWipeRecycleView, position: Int): View {
        list.recyclerView.scrollToPosition(position)
        idleUntil { list.recyclerView.findViewHolderForAdapterPosition(position) != null }
        return list.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(row: View, id: Int = R.id.message_item_title) = row.findViewById<TextView>(id).text.toString()

    /**
     * Reads the cloud's own rows, which lets tests check the isRead flags the page set on the
     * server.
     */
    private fun messages(type: String) = cloud.table("messages").filter { it["messageType"] == type }

    @Test
    fun deviceAlarmsComeByDayPageByPageAndAreMarkedRead() {
        // Ids 100 to 121, with gmtCreate 1000 apart, so "Alarm 21" is the newest.
        repeat(22) {
            cloud.table("messages").add(JSONObject(mapOf("id" to 100 + it, "userId" to "u1001", "messageType" to "device",
                "title" to "Alarm $it", "gmtCreate" to 1700345600000 + it * 1000, "isRead" to 0)))
        }
        val center = openCenter()
        val list = list(center)
        // 21 rows are one date header followed by twenty alarms, "Alarm 21" down to "Alarm 2".
        idleUntil { count(list) == 21 }
        val dates = DateUtils()
        // Row 0 is a header TextView; DateUtils formats the expected text the same way the page
        // does.
        assertEquals(dates.covertDateTitleDate(1700345600000), (row(list, 0) as TextView).text.toString())
        assertEquals("Alarm 21", text(row(list, 1)))
        // The time of "Alarm 21" is 1700345600000 + 21 * 1000 = 1700345621000.
        assertEquals(dates.covertDateFotterDate(1700345621000), text(row(list, 1), R.id.message_item_time))
        // the end of the list asks for the messages older than the last one: the seed's three, on two other days
        row(list, 20)
        // 28 = 21 + "Alarm 1" and "Alarm 0" at 21 and 22, a header at 23, two seed messages at 24
        // and 25, a header at 26 and the last seed message at 27.
        idleUntil { count(list) == 28 }
        assertEquals(listOf("Alarm 1", "Alarm 0"), listOf(21, 22).map { text(row(list, it)) })
        assertEquals(dates.covertDateTitleDate(1700172860000), (row(list, 23) as TextView).text.toString())
        assertEquals(listOf("The light is back online", "The light went offline"), listOf(24, 25).map { text(row(list, it), R.id.message_item_body) })
        assertEquals("Desk socket", text(row(list, 27)))
        // Every device message ends up read, including the seed messages that only the second page
        // loaded.
        assertTrue(messages("device").all { it.getIntValue("isRead") == 1 })
        // Loading the next page must not leave the refresh indicator running.
        assertFalse(list.isRefreshing)
    }

    @Test
    fun noMessagesShowTheEmptyView() {
        // Emptying the table leaves every tab without messages.
        cloud.table("messages").clear()
        val list = list(openCenter())
        // The recycler hides when the list is empty; the empty view is then found by its text.
        idleUntil { !list.recyclerView.isShown }
        val empty = ArrayList<View>().also { list.findViewsWithText(it, list.context.getString(R.string.message_list_empty), View.FIND_VIEWS_WITH_TEXT) }
        // single() also checks that exactly one view carries the empty text.
        assertTrue(empty.single().isShown)
    }

    @Test
    fun tabsShowUnreadCountsAndReadingATabClearsItsCount() {
        val center = openCenter()
        // Both badges are waited for, since the tab counts may still be loading: Alarms shows none
        // and Push shows 2 from the seed.
        idleUntil { badge(center, 0) == "" && badge(center, 3) == "2" }
        assertEquals(listOf("Alarms", "Shares", "Notices", "Push"), (0..3).map { text(tab(center, it), R.id.message_tab_title) })
        // Shares has no unread message and Notices has one.
        assertEquals(listOf("", "1"), listOf(badge(center, 1), badge(center, 2)))
        tab(center, 2).performClick()
        val notices = list(center)
        // Opening Notices reads it, so the cloud flags it read and its badge clears; the two rows
        // are a header and the notice.
        idleUntil { count(notices) == 2 && badge(center, 2) == "" }
        assertEquals("Service update", text(row(notices, 1)))
        assertTrue(messages("announcement").all { it.getIntValue("isRead") == 1 })
        // Reading one tab leaves the other tabs' counts alone.
        assertEquals("2", badge(center, 3))
        assertEquals(center.getColor(R.color.tab_selected), tab(center, 2).findViewById<TextView>(R.id.message_tab_title).currentTextColor)
    }

    @Test
    fun pushMessagesComeByPageNumberAndOpenTheirPage() {
        // push_time falls by 1 per record, so "Push 0" is the newest.
        repeat(21) { cloud.table("pushRecords").add(JSONObject(mapOf("userId" to "u1001", "title" to "Push $it", "url" to "/page/share", "push_time" to 1700345600000 - it))) }
        val center = openCenter()
        tab(center, 3).performClick()
        val list = list(center)
        idleUntil { count(list) == 21 }
        // a failed page is asked for again when the end of the list is reached again
        cloud.route("GET", "/app/v1/user/pushRecord") { throw CloudError(500, "server busy") }
        row(list, 20)
        idleUntil { ShadowToast.getTextOfLatestToast() == "server busy" }
        // The retry below has to be answered, so installMessage runs before it and the list then
        // grows to 26 rows.
        cloud.installMessage()
        // Rebinding row 20 reaches the end of the list again, which asks for the failed page a
        // second time.
        list.recyclerView.adapter!!.notifyItemChanged(20)
        idleUntil { count(list) == 26 }
        assertEquals(listOf("Push 20", "Share your devices", "New in the FAQ"), listOf(21, 23, 25).map { text(row(list, it)) })
        // The sleep and the idle pass let any late request arrive before the requests are counted.
        Thread.sleep(200)
        idleUntil { true }
        // Page 2 is asked for twice, once failing and once answered, so a failed page number is
        // not skipped.
        assertEquals(listOf("1", "2", "2"), cloud.requests.filter { it.path == "/app/v1/user/pushRecord" }.map { it.query["page_no"] })
        // A tapped push row opens the route in its url; the record at row 25 routes to the FAQ
        // page.
        row(list, 25).performClick()
        assertEquals("/page/me/faq", shadowOf(center).nextStartedActivity.data!!.path)
        assertTrue(cloud.table("pushRecords").all { it.getIntValue("isRead") == 1 })
    }

    @Test
    fun acceptingAShareMakesTheDeviceSharedWithMeAndDecliningDoesNot() {
        // The friend owns two new lights and offers each of them to the signed-in account.
        val friend = cloud.accounts.first { it.id == "u1002" }
        listOf("iot3008", "iot3009").forEach {
            cloud.devices.add(Device(it, "pkLight01", it, "Light $it", "h2002", "u1002"))
            cloud.offerShare(cloud.devices.last(), friend, cloud.accounts.first { a -> a.id == "u1001" })
        }
        val center = openCenter()
        tab(center, 1).performClick()
        val list = list(center)
        // Three rows: the two offers are rows 1 and 2.
        idleUntil { count(list) == 3 }
        // The offer for iot3009, made last, is in row 1, above the offer for iot3008.
        assertEquals("13900000000 shares Light iot3009 with you", text(row(list, 1), R.id.message_item_body))
        row(list, 1).findViewById<View>(R.id.message_share_accept).performClick()
        // Accepting replaces the accept button with the accepted status text.
        idleUntil { shown(row(list, 1), R.id.message_share_status) == center.getString(R.string.message_share_accepted) }
        assertEquals("", shown(row(list, 1), R.id.message_share_accept))
        // The cloud now lists the signed-in account as a user of the accepted device.
        assertEquals(listOf("u1001"), cloud.devices.last().users)
        // Accepting also sends a bindShared request.
        idleUntil { cloud.requests.any { it.path == "/app/v1/device/bindShared" } }
        // the open home tab gets the "Shared with me" tab, which lists the device
        val homeTab = home.getTab(HomeActivity.TAB_HOME).requireView()
        idleUntil { homeTab.findViewWithTag<View>(UserHomePresenter.SHARE_DEVICE_TAB_ROOM_ID) != null }
        homeTab.findViewWithTag<View>(UserHomePresenter.SHARE_DEVICE_TAB_ROOM_ID).performClick()
        val devices = homeTab.findViewById<ListView>(com.belderix.bta.R.id.home_devices)
        // The shared tab lists only the accepted light.
        idleUntil { devices.adapter.count == 1 && devices.adapter.getItem(0) == "Light iot3009" }

        row(list, 2).findViewById<View>(R.id.message_share_decline).performClick()
        idleUntil { shown(row(list, 2), R.id.message_share_status) == center.getString(R.string.message_share_declined) }
        // The sleep gives a wrongly sent request time to arrive before the checks below.
        Thread.sleep(200)
        assertTrue(cloud.devices.first { it.iotId == "iot3008" }.users.isEmpty())
        // Only the accept sent bindShared; declining adds no call and no user.
        assertEquals(1, cloud.requests.count { it.path == "/app/v1/device/bindShared" })
    }

    @Test
    fun aShareAnsweredElsewhereShowsTheCloudsAnswerAndStaysOpen() {
        cloud.devices.add(Device("iot3009", "pkLight01", "light-09", "Friend light", "h2002", "u1002"))
        // accounts[1] offers its light to accounts[0].
        cloud.offerShare(cloud.devices.last(), cloud.accounts[1], cloud.accounts[0])
        val center = openCenter()
        tab(center, 1).performClick()
        val list = list(center)
        idleUntil { count(list) == 2 }
        // The cloud's share record is set to status 0 after the list has loaded, so the page still
        // shows the buttons for an offer the cloud has already settled.
        messages("share").single()["status"] = 0
        row(list, 1).findViewById<View>(R.id.message_share_accept).performClick()
        // The cloud's refusal is shown as a toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "the share was answered already" }
        // The accept button stays, the row is not marked answered, and the refresh indicator
        // stops.
        assertTrue(row(list, 1).findViewById<View>(R.id.message_share_accept).isShown)
        assertFalse(list.isRefreshing)
    }
}
