/*
 * Checks the feedback pages: the list that Mine opens, the page for adding feedback of one type,
 * and the conversation page for one item. Each test signs in, builds the next page from the intent
 * the previous one started, and waits on cloud answers with idleUntil. The add tests cover the
 * input rules (filtered emoji, a 200 character limit, refused blank text) and that a failed
 * submission keeps the page open. The conversation test checks that the user's and the service's
 * messages sit on opposite sides and that a sent reply is appended.
 */
package com.belderix.bta.page.mine.feedback

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.DateUtil
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.page.mine.R
import com.belderix.bta.page.mine.rows
import com.belderix.bta.page.mine.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineFeedbackTest : CloudTest() {
    /**
     * A getter, so every use reads the running application instance.
     */
    private val app get() = AApplication.getInstance()

    /** The feedback page as Mine opens it, once its list has loaded. */
    private fun feedbackPage() = Robolectric.buildActivity(MineFeedbackActivity::class.java,
        Router.intentFor(app, "https://com.belderix.bta/page/feedback", null)).setup().also { page ->
        idleUntil { page.get().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount > 0 }
    }

    /**
     * Counts the requests the cloud received on one path.
     */
    private fun sent(path: String) = cloud.requests.count { it.path == path }

    @Test
    fun submittedFeedbackClosesThePageAndIsListed() {
        signIn()
        val page = feedbackPage()
        // The type 2 entry opens the add page titled as an app issue.
        page.get().findViewById<View>(R.id.mine_feedback_type_2).performClick()
        val add = Robolectric.buildActivity(MineAddFeedbackActivity::class.java, shadowOf(page.get()).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.page_me_app_issue), add.window.decorView.text(R.id.tv_title))
        add.findViewById<EditText>(R.id.edFeedback).setText(" The app is slow ")
        // " The app is slow " is 17 characters; the counter counts the leading and trailing spaces
        // against the limit of 200.
        assertEquals("17/200", add.window.decorView.text(R.id.tvFeedbackLength))
        add.findViewById<View>(R.id.next).performClick()
        // A successful submission finishes the add page.
        idleUntil { add.isFinishing }
        assertEquals(app.getString(R.string.mine_feedback_submit_success), ShadowToast.getTextOfLatestToast())

        // The list is read again on resume, which picks up the new item.
        page.pause().resume()
        val list = page.get().findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.adapter!!.itemCount == 2 }
        // The new item comes first, titled with its type name, ": " and the trimmed text.
        assertEquals(app.getString(R.string.page_me_app_issue) + ": The app is slow", list.rows()[0].text(R.id.tvItemTitle))
    }

    @Test
    fun feedbackTextIsFilteredLimitedAndRefusedWhenBlankAndAFailureIsShown() {
        signIn()
        // Built directly with feedType 4 and empty product extras, without going through the list.
        val add = Robolectric.buildActivity(MineAddFeedbackActivity::class.java, Intent(app, MineAddFeedbackActivity::class.java)
            .putExtra("feedType", 4).putExtra("productKey", "").putExtra("productName", "")).setup().get()
        val edit = add.findViewById<EditText>(R.id.edFeedback)
        val next = add.findViewById<View>(R.id.next)
        // The emoji's surrogate pair is filtered out, and the cursor stays after the two
        // characters that remain.
        edit.setText("ok\uD83D\uDE00")
        assertEquals("ok", edit.text.toString())
        assertEquals(2, edit.selectionEnd)
        edit.setText("a".repeat(201))
        // 201 characters is over the limit, so the submit button is disabled.
        assertFalse(next.isEnabled)

        // Text of spaces only is refused with a toast.
        edit.setText("   ")
        next.performClick()
        assertEquals(app.getString(R.string.page_me_no_empty_submit), ShadowToast.getTextOfLatestToast())

        // Points HttpHelper at a port nothing answers, so the next submission fails.
        HttpHelper.init(app, "http://127.0.0.1:1/")
        edit.setText("hello")
        next.performClick()
        // the server can't be reached: its error shows and the page stays
        idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().contains("127.0.0.1:1") }
        assertFalse(add.isFinishing)
    }

    @Test
    fun conversationShowsBothSidesAndTakesAReply() {
        signIn()
        val page = feedbackPage()
        // Tapping the first item opens its conversation.
        page.get().findViewById<RecyclerView>(R.id.recycler_view).rows()[0].performClick()
        val reply = Robolectric.buildActivity(MineFeedbackReplyActivity::class.java, shadowOf(page.get()).nextStartedActivity).setup().get()
        val list = reply.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.adapter!!.itemCount == 2 }
        // Reads the gravity of the message text inside its row: END for the user's messages, START
        // for the service's.
        val side = { row: View -> (row.findViewById<View>(R.id.text).layoutParams as LinearLayout.LayoutParams).gravity }
        var rows = list.rows()
        assertEquals(listOf("The light does not turn on", "Please switch it off and on three times"), rows.map { it.text(R.id.text) })
        assertEquals(listOf(Gravity.END, Gravity.START), rows.map(side))
        // The time above the first message is formatted by DateUtil.getTimes.
        assertEquals(DateUtil.getTimes(1700000400000), rows[0].text(R.id.time))
        // the service answered within the same minute: no time over it
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.time).visibility)

        val input = reply.findViewById<EditText>(R.id.etFeedbackReply)
        val send = reply.findViewById<View>(R.id.tvSend)
        // A blank reply is refused with the same toast as blank feedback.
        input.setText("  ")
        send.performClick()
        assertEquals(app.getString(R.string.page_me_no_empty_submit), ShadowToast.getTextOfLatestToast())
        input.setText("It works now")
        send.performClick()
        // The sent reply becomes a third row on the user's side, the input is cleared, and exactly
        // one sendMsg request goes out.
        idleUntil { list.adapter!!.itemCount == 3 }
        rows = list.rows()
        assertEquals("It works now", rows[2].text(R.id.text))
        assertEquals(Gravity.END, side(rows[2]))
        assertEquals("", input.text.toString())
        assertEquals(1, sent("/app/v1/feedback/sendMsg"))
    }
}
