/*
 * Drives the page listing who a device is shared with, against CloudTest's fake cloud. A share of
 * iot3001 with u1002 is seeded, the page is opened through the router, and its row is checked. The
 * share is then removed by long press and a dialog confirm, and the trailing add row is tapped to
 * start the add-user page for a result. The steps must run in that order on one activity, since
 * the add row reaches position 0 only once the user row is gone.
 */
package com.belderix.bta.page.share.subuser

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout
import com.belderix.bta.CloudTest
import com.belderix.bta.page.share.pojo.SubUser
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity
import com.belderix.bta.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ShareSubUserActivityTest : CloudTest() {

    @Test
    fun aDevicesUsersAreListedRemovedAndAdded() {
        // Seeds the share in two places: the device's user list, which the removal is later
        // checked against, and the shares table.
        cloud.devices[0].users.add("u1002")
        cloud.table("shares").add(JSONObject().fluentPutAll(mapOf("iotId" to "iot3001", "userId" to "u1002", "time" to "2024-05-01 10:00")))
        signIn()
        val app = AApplication.getInstance()
        Router.getInstance().toUrl(app, "/page/share/subuser", Bundle().apply {
            putString("deviceName", "Living room light"); putString("iotId", "iot3001")
        })
        // Robolectric records the router's start instead of running it, so the activity is built
        // from that recorded intent.
        val activity = Robolectric.buildActivity(ShareSubUserActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = activity.findViewById<RefreshRecycleViewLayout>(R.id.refresh_layout).recyclerView
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        // Rows arrive asynchronously, and row() throws until a view holder is bound. So this waits
        // for the user row plus the add row, and for position 1 to be laid out.
        idleUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("13900000000", row(0).findViewById<TextView>(R.id.share_sub_user_list_recycle_item_name).text.toString())
        assertEquals("Friend", row(0).findViewById<TextView>(R.id.share_sub_user_list_recycle_item_desc).text.toString())
        // the list kept is handed back: its rows stay, with one add row
        val again = ShareSubUserAdapter(activity).apply { setList(arrayListOf(SubUser())) }
        again.setList(again.list)
        assertEquals(2, again.itemCount)

        row(0).performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { list.adapter!!.itemCount == 1 }
        assertTrue(cloud.devices[0].users.isEmpty())

        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        row(0).performClick()
        val add = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ShareSubUserActivity.INTENT_ADD_SHARE_USER_REQUEST_CODE, add.requestCode)
        assertEquals("iot3001", add.intent.getStringExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID))
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }
}
