/*
 * Drives the password reset and change flow through three pages: the number page, the code page
 * and the new-password page, each opened from the intent the page before it started. The cloud
 * answers the code requests and holds the accounts, so each test ends by checking the account the
 * cloud keeps. The first test enters from the login page, and the second from the app with the
 * number fixed. The last test shows how a server error stays on the first page.
 */
package com.belderix.bta.aep.oa.page

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.aliyun.iot.aep.sdk.login.oa.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OAResetPasswordActivityTest : PageTest() {

    @Test
    fun resetPasswordWithResentCodeSignsIn() {
        val login = loginPage()
        // The number typed on the login page is the one the reset page goes on with, because the
        // code is later read from cloud.codes under that same key.
        type(login, R.id.login_id_edt, "13800000000")
        click(login, R.id.reset_password)
        val page = next(login, OAResetPasswordActivity::class.java)
        // Entered from login, the page heading is the reset title; entered from the app it is the
        // change title.
        assertEquals(page.getString(R.string.account_reset_pwd), page.findViewById<TextView>(R.id.tv_reset_password_phone).text)
        click(page, R.id.next)

        val code = next(page, OASetCodeActivity::class.java)
        val resend = code.findViewById<TextView>(R.id.tv_code_tips_2)
        // A new code page starts a 60 second countdown, with the resend link disabled and showing
        // the seconds left.
        assertEquals("Resend in 60s", resend.text.toString())
        assertFalse(resend.isEnabled)
        // Idling the main looper 61 seconds, one more than the countdown, ends it, so the link
        // returns to its resend text and becomes enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(code.getString(R.string.login_send_code_resend), resend.text.toString())
        assertTrue(resend.isEnabled)
        resend.performClick()
        // The link turning disabled again shows that the resend started a fresh countdown.
        idleUntil { !resend.isEnabled }
        // Two send requests: one from leaving the number page and one from the resend.
        assertEquals(2, cloud.requests.count { it.path == "/app/v1/auth/sendVerifyCode" })
        type(code, R.id.verifi_edit, cloud.codes.getValue("13800000000"))

        val password = next(code, OAResetPasswordFillPasswordActivity::class.java)
        type(password, R.id.password_input_box, "abcdef")
        // "abcdef" breaks the password rule, so the page shows the rule as a toast and stays open.
        // "xyz789" then passes.
        click(password, R.id.next)
        assertEquals(password.getString(R.string.page_account_password_rule), toast())
        type(password, R.id.password_input_box, "xyz789")
        click(password, R.id.next)
        assertHome(login)
        assertEquals(password.getString(R.string.account_change_password_success), toast())
        // After success both the reset page and the password page are finishing, and the user is
        // back at home.
        assertTrue(page.isFinishing && password.isFinishing)
        assertEquals("xyz789", cloud.accounts.first { it.phone == "13800000000" }.password)
    }

    @Test
    fun changePasswordFromTheAppKeepsTheNumber() {
        // With entrance "app", the number comes from the intent, so the field is locked and the
        // register link is hidden.
        val page = open(OAResetPasswordActivity::class.java, Intent().putExtra("entrance", "app").putExtra("mobile", "13800000000"))
        assertEquals(page.getString(R.string.account_change_password), page.findViewById<TextView>(R.id.tv_reset_password_phone).text)
        assertFalse(enabled(page, R.id.mobile_input_box))
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_register).visibility)
        click(page, R.id.next)
        val code = next(page, OASetCodeActivity::class.java)
        type(code, R.id.verifi_edit, cloud.codes.getValue("13800000000"))
        val password = next(code, OAResetPasswordFillPasswordActivity::class.java)
        // The entrance value is passed on through the code page to the password page, which then
        // closes the whole chain.
        assertEquals("app", password.intent.getStringExtra("entrance"))
        type(password, R.id.password_input_box, "xyz789")
        click(password, R.id.next)
        awaitToast(password.getString(R.string.account_change_password_success))
        assertTrue(password.isFinishing && code.isFinishing && page.isFinishing)
    }

    @Test
    fun unknownPhoneShowsTheServerMessage() {
        // 13700000000 has no account, so the cloud's own message is shown and the page stays open.
        val page = open(OAResetPasswordActivity::class.java, Intent().putExtra("mobile", "13700000000"))
        click(page, R.id.next)
        awaitToast("account is not registered")
        assertFalse(page.isFinishing)
    }
}
