/*
 * Tests the page that shares device iot3001 with another account, opened after signIn with the iot
 * id extra. submit() types into the field of the shown tab, taps submit, and waits until the page
 * finishes or a toast appears, so each check reads that submit's own answer. A registered phone is
 * shared and the page returns RESULT_OK; blank input, an unknown or own phone and a malformed
 * email leave the page open. The chosen country code, whether saved at sign-in or picked through
 * the country selector, is sent as the area of the identity lookup.
 */
package com.belderix.bta.page.share.subuser.adduser

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.aep.oa.page.OAMobileCountrySelectorActivity
import com.belderix.bta.aep.oa.page.data.CountrySort
import com.belderix.bta.utils.CountryUtils
import com.belderix.bta.share.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareAddUserActivityTest : CloudTest() {

    private fun open(): ShareAddUserActivity {
        signIn()
        val intent = Intent(AApplication.getInstance(), ShareAddUserActivity::class.java).putExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID, "iot3001")
        return Robolectric.buildActivity(ShareAddUserActivity::class.java, intent).setup().get()
    }

    /** Types into the field of the tab shown, submits and waits for the answer. */
    private fun submit(page: ShareAddUserActivity, field: Int, text: String) {
        // Clearing the last toast keeps the wait below from ending on an earlier submit's toast
        // when one test submits several times.
        ShadowToast.reset()
        page.findViewById<TextView>(field).text = text
        page.findViewById<View>(R.string.share_main_add_share_user_submit).performClick()
        // Success finishes the page and every refusal shows a toast, so the wait ends on either
        // outcome.
        idleUntil { page.isFinishing || ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun sharesWithAPhoneAccount() {
        val page = open()
        val submitItem = page.findViewById<View>(R.string.share_main_add_share_user_submit)
        assertFalse(submitItem.isEnabled)
        submit(page, R.id.share_add_user_activity_account_phone_number, "13900000000")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(page.getString(R.string.share_main_add_share_user_success), ShadowToast.getTextOfLatestToast())
        // Exactly one message row for the device is expected, naming u1002, the account the cloud
        // finds for 13900000000.
        assertEquals(listOf("u1002"), cloud.table("messages").filter { it["targetId"] == "iot3001" }.map { it["userId"] })
    }

    @Test
    fun refusedAccountsKeepThePageOpen() {
        val page = open()
        val phone = R.id.share_add_user_activity_account_phone_number
        submit(page, phone, "   ")
        assertEquals(page.getString(R.string.component_input_cannot_be_empty), ShadowToast.getTextOfLatestToast())
        submit(page, phone, "13700000000")
        assertEquals("account is not registered", ShadowToast.getTextOfLatestToast())
        // 13800000000 is expected to be the signed-in account's own number.
        submit(page, phone, "13800000000")
        assertEquals(page.getString(R.string.page_share_can_not_share_to_mine), ShadowToast.getTextOfLatestToast())

        page.findViewById<View>(R.id.share_add_user_activity_email_account).performClick()
        // The rule hint does not stop the submit: the lookup still runs, and its not-registered
        // toast is what ends the wait.
        submit(page, R.id.share_add_user_activity_account_email, "friend@example")
        val hint = page.findViewById<TextView>(R.id.share_add_user_activity_account_error_hint)
        assertTrue(hint.isShown)
        assertEquals(page.getString(R.string.share_add_share_user_email_rule_error_hint), hint.text.toString())
        assertEquals("account is not registered", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        assertTrue(cloud.devices[0].users.isEmpty())
    }

    @Test
    fun theCountryCodeChosenAtSignInIsUsed() {
        CountryUtils.saveSelectCountryCode(AApplication.getInstance(), "1", "us")
        val page = open()
        assertEquals("+1", page.findViewById<TextView>(R.id.share_add_user_select_country_code).text.toString())
        submit(page, R.id.share_add_user_activity_account_phone_number, "13900000000")
        assertEquals("1", cloud.requests.last { it.path == "/app/v1/user/getIdentityid" }.query["area"])
        // With area 1, the number that sharesWithAPhoneAccount shares is no longer found, which
        // shows the code really reaches the lookup.
        assertEquals("account is not registered", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCountryCodePickedOnThePageIsUsed() {
        val page = open()
        page.findViewById<View>(R.id.share_add_user_select_country).performClick()
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals(OAMobileCountrySelectorActivity::class.java.name, request.intent.component!!.className)
        // Robolectric does not run the picker it recorded, so the test builds the picker from that
        // intent and later hands its result back to the page.
        val picker = Robolectric.buildActivity(OAMobileCountrySelectorActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.country_list)
        // Finding the row by its English name keeps the test independent of how the list is
        // sorted.
        shadowOf(list).performItemClick((0 until list.adapter.count).first { (list.adapter.getItem(it) as CountrySort).englishName == "USA" })
        // The pick is confirmed in a dialog, and the picker's result code and intent are read only
        // after its positive button and an idle main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(page).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("+1", page.findViewById<TextView>(R.id.share_add_user_select_country_code).text.toString())
        submit(page, R.id.share_add_user_activity_account_phone_number, "13900000000")
        assertEquals("1", cloud.requests.last { it.path == "/app/v1/user/getIdentityid" }.query["area"])
    }
}
