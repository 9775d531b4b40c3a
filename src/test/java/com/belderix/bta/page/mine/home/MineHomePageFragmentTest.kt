/*
 * Checks the mine tab of the home page: the profile line and its fallbacks, the firmware dot, the
 * entries it opens, and that answers arriving after the page is gone raise nothing. mineTab()
 * signs in, builds the home page and taps its mine tab button as a user would. The fallback test
 * changes the cloud account and calls onFragmentResume to make the tab load the profile again.
 */
package com.belderix.bta.page.mine.home

import android.view.View
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.page.mine.R
import com.belderix.bta.page.mine.text
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineHomePageFragmentTest : CloudTest() {

    private fun mineTab(): Pair<HomeActivity, MineHomePageFragment> {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(com.belderix.bta.R.id.home_tab_mine).performClick()
        return home to home.getTab(HomeActivity.TAB_MINE) as MineHomePageFragment
    }

    @Test
    fun mineTabShowsTheProfileAndTheFirmwareDotAndOpensEntries() {
        val (home, mine) = mineTab()
        val view = mine.requireView()
        val dot = view.findViewById<View>(R.id.mine_setting_notify_point_imageview)
        // The nickname and the dot are both waited for, since either may still be loading.
        idleUntil { view.text(R.id.mine_home_nickname_textview) == "Demo" && dot.visibility == View.VISIBLE }
        assertEquals("13800000000", view.text(R.id.tv_edit_info))

        view.findViewById<View>(R.id.mine_home_faq_minenotifyitem).performClick()
        assertEquals("/page/me/faq", shadowOf(home).nextStartedActivity.data!!.path)
        // a second tap within 300 ms is ignored
        view.findViewById<View>(R.id.mine_home_feedback_minenotifyitem).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        // 310 ms is past the 300 ms window, so this tap is taken.
        Thread.sleep(310)
        view.findViewById<View>(R.id.mine_home_feedback_minenotifyitem).performClick()
        assertEquals("/page/feedback", shadowOf(home).nextStartedActivity.data!!.path)
    }

    @Test
    fun profileFallsBackToPhoneThenEmailThenUnknown() {
        val (_, mine) = mineTab()
        val view = mine.requireView()
        val name = { view.text(R.id.mine_home_nickname_textview) }
        idleUntil { name() == "Demo" }
        val account = cloud.accounts.first { it.id == "u1001" }
        // A nickname that is the string "null" counts as missing, so the phone is shown as the
        // name and the line below shows the view-data text.
        account.nickname = "null"
        // onFragmentResume makes the tab load the profile again.
        mine.onFragmentResume()
        idleUntil { name() == "13800000000" }
        assertEquals(mine.getString(R.string.mine_edit_view_data), view.text(R.id.tv_edit_info))

        account.phone = null
        mine.onFragmentResume()
        idleUntil { name() == "demo@example.com" }
        // Falling back to the email also stores it as the user account in MXPreference.
        assertEquals("demo@example.com", MXPreference.getUserAccount())

        account.email = null
        mine.onFragmentResume()
        // With no nickname, phone or email, the name falls back to the unknown-user text.
        idleUntil { name() == mine.getString(R.string.mine_account_unknow_username) }
    }

    @Test
    fun answersComingAfterThePageIsLeftAreDropped() {
        // Rx errors that reach the global handler are collected here; answers that arrive after
        // destroy must raise none.
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        signIn()
        // All three profile fields are emptied before the tab loads.
        cloud.accounts.first { it.id == "u1001" }.apply { nickname = null; phone = null; email = null }
        val page = Robolectric.buildActivity(HomeActivity::class.java).setup()
        page.get().findViewById<View>(com.belderix.bta.R.id.home_tab_mine).performClick()
        // The page is destroyed before the cloud answers.
        page.pause().stop().destroy()
        // The test waits until the ota remind request is sent, then gives the answers time to
        // arrive and be handled.
        idleUntil { cloud.requests.any { it.path == "/app/v1/ota/remind" } }
        Thread.sleep(200)
        idleUntil { true }
        // Resets the handler so that later tests use the default one.
        RxJavaPlugins.setErrorHandler(null)
        assertEquals(emptyList<Throwable>(), errors)
    }
}
