/*
 * Tests the consent dialog that StartActivity shows under the tag agreement. Its text holds
 * clickable spans for the service protocol and the privacy policy, which open the protocol page
 * with INTENT_URL_TYPE 2 and 1. Agreeing stores KEY_AGREED in PREFS, opens the login route and
 * finishes, and a later start in the same test then skips the dialog. Exiting finishes the
 * activity without storing consent.
 */
package com.belderix.bta.start

import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.belderix.bta.CloudTest
import com.belderix.bta.R
import com.belderix.bta.utils.CountryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartActivityTest : CloudTest() {

    @Before
    fun countryPicked() = CountryUtils.saveSelectCountryCode(RuntimeEnvironment.getApplication(), "86", "CN")

    /**
     * Gives null when no dialog was added, which the second start checks for.
     */
    private fun dialogOf(activity: StartActivity) =
        activity.supportFragmentManager.findFragmentByTag("agreement") as ServiceProtocolDialog?

    @Test
    fun consentLinksThenAgreeOpensLoginOnce() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val dialog = dialogOf(activity)!!
        val content = dialog.requireView().findViewById<TextView>(R.id.tv_start_content)
        val text = content.text as Spanned
        // Keying spans by the text they cover finds each link by its visible string rather than
        // its place in the sentence; getValue throws if no span has that text.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
            .associateBy { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        links.getValue(activity.getString(R.string.agreement_service_protocol)).onClick(content)
        var opened = shadowOf(activity).nextStartedActivity
        assertEquals("/page/me/about/protocol", opened.data!!.path)
        // The default 0 makes a missing extra fail the check instead of passing.
        assertEquals(2, opened.getIntExtra("INTENT_URL_TYPE", 0))
        assertEquals(activity.getString(R.string.mine_about_service_protocol), opened.getStringExtra("title"))
        links.getValue(activity.getString(R.string.agreement_privacy_policy)).onClick(content)
        opened = shadowOf(activity).nextStartedActivity
        assertEquals(1, opened.getIntExtra("INTENT_URL_TYPE", 0))

        dialog.requireView().findViewById<View>(R.id.tv_start_agreement).performClick()
        assertTrue(activity.getSharedPreferences(StartActivity.PREFS, Context.MODE_PRIVATE).getBoolean(StartActivity.KEY_AGREED, false))
        assertEquals("/page/oa/login", shadowOf(activity).nextStartedActivity.data!!.path)
        assertTrue(activity.isFinishing)

        // Preferences persist within a test, so this second start sees the stored consent.
        val second = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertNull(dialogOf(second))
        assertEquals("/page/oa/login", shadowOf(second).nextStartedActivity.data!!.path)
    }

    @Test
    fun disagreeLeavesTheAppWithTheDialogOpen() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val dialog = dialogOf(activity)!!
        dialog.requireView().findViewById<View>(R.id.tv_start_exit).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(dialog.dialog!!.isShowing)
        // Consent is expected to be stored only on agree; the default false reads a missing key as
        // not agreed.
        assertFalse(activity.getSharedPreferences(StartActivity.PREFS, Context.MODE_PRIVATE).getBoolean(StartActivity.KEY_AGREED, false))
    }
}
