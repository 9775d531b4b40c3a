/*
 * Drives registration end to end. The login page opens OARegisterActivity, where a phone or mail
 * address is entered; OASetCodeActivity checks the code the cloud sent;
 * OARegisterFillPasswordActivity sets the password and signs in. That leaves the whole chain
 * finishing and the login page handing over to home. HomeActivity is then opened to check that the
 * stored home and the profile nickname belong to the new account. Shorter tests cover an already
 * registered phone, the forgot-password page taking the dial code, and a picked code reaching the
 * label.
 */
package com.belderix.bta.aep.oa.page

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.aliyun.iot.aep.sdk.login.oa.ui.R
import com.belderix.bta.HomeActivity
import com.belderix.bta.page.mine.home.MineHomePageFragment
import com.belderix.bta.page.mine.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OARegisterActivityTest : PageTest() {

    @Test
    fun registerWithMailThroughCodeAndPassword() {
        val login = loginPage()
        click(login, R.id.register)
        val page = next(login, OARegisterActivity::class.java)
        type(page, R.id.mobile_input_box, "1")
        // One digit keeps next disabled; two enable it.
        assertFalse(enabled(page, R.id.next))
        type(page, R.id.mobile_input_box, "13")
        assertTrue(enabled(page, R.id.next))
        // With focus and text the clear button shows; clicking it empties the field, which
        // disables next again.
        page.findViewById<EditText>(R.id.mobile_input_box).requestFocus()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.clear).visibility)
        click(page, R.id.clear)
        assertFalse(enabled(page, R.id.next))
        click(page, R.id.tv_register_type)
        type(page, R.id.mobile_input_box, "new@example")
        assertFalse(enabled(page, R.id.next))
        type(page, R.id.mobile_input_box, "new@example.com")
        click(page, R.id.next)

        val code = next(page, OASetCodeActivity::class.java)
        // The cloud records each sent code by account, so the real one is read rather than
        // guessed.
        val sent = cloud.codes.getValue("new@example.com")
        // Five digits are one short, so no check is sent; the count below sees only the full wrong
        // code.
        type(code, R.id.verifi_edit, sent.substring(1))
        // Any six digits other than the sent code: 111111 only when the sent code is 000000.
        type(code, R.id.verifi_edit, if (sent == "000000") "111111" else "000000")
        awaitToast("wrong verification code")
        assertEquals(1, cloud.requests.count { it.path == "/app/v1/auth/checkVerifyCode" })
        type(code, R.id.verifi_edit, sent)

        val password = next(code, OARegisterFillPasswordActivity::class.java)
        type(password, R.id.password_input_box, "abcde")
        assertFalse(enabled(password, R.id.next))
        type(password, R.id.password_input_box, "abcdef")
        click(password, R.id.next)
        // abcdef is long enough to enable next but fails the password rule, which the toast names.
        assertEquals(password.getString(R.string.page_account_password_rule), toast())
        type(password, R.id.password_input_box, "abc 123")
        // Spaces are dropped as they are typed, so the field holds abc123.
        assertEquals("abc123", password.findViewById<EditText>(R.id.password_input_box).text.toString())
        click(password, R.id.next)
        // The chain ends on the login page, which must finish into home.
        assertHome(login)
        assertTrue(page.isFinishing && code.isFinishing && password.isFinishing)
        val account = cloud.accounts.single { it.email == "new@example.com" }
        assertEquals("abc123", account.password)
        // the new account's own home and profile, not the seed account's
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Waits until the app's stored home id is the home the cloud made for this account, not
        // the seed account's.
        idleUntil { MXPreference.getCurrentHomeId() == cloud.homes.single { it.owner == account.id }.homeId }
        home.findViewById<View>(com.belderix.bta.R.id.home_tab_mine).performClick()
        val mine = (home.getTab(HomeActivity.TAB_MINE) as MineHomePageFragment).requireView()
        // The nickname shows the account name, here the mail address, once the profile loads.
        idleUntil { mine.text(com.belderix.bta.page.mine.R.id.mine_home_nickname_textview) == "new@example.com" }
    }

    @Test
    fun registeringAnExistingPhoneShowsTheServerMessage() {
        val page = open(OARegisterActivity::class.java)
        type(page, R.id.mobile_input_box, "13800000000")
        click(page, R.id.next)
        // The server's message is shown as a toast, and the page stays open.
        awaitToast("account is already registered")
        assertFalse(page.isFinishing)
    }

    @Test
    fun forgotPasswordCarriesTheDialCode() {
        val page = open(OARegisterActivity::class.java)
        type(page, R.id.mobile_input_box, "13800000000")
        // The typed number carries over to the reset page, so its next button sends a code without
        // retyping.
        click(page, R.id.reset_password)
        val reset = next(page, OAResetPasswordActivity::class.java)
        click(reset, R.id.next)
        idleUntil { cloud.codes.containsKey("13800000000") }
        // The last request is the code request, which must carry area 86.
        assertEquals("86", cloud.requests.last().str("area"))
    }

    @Test
    fun aPickedDialCodeShowsOnTheLabel() {
        val page = open(OARegisterActivity::class.java)
        // The result's countryCode extra is shown on the label with a leading plus.
        page.onActivityResult(1, Activity.RESULT_OK, Intent().putExtra("countryCode", "81"))
        assertEquals("+81", page.findViewById<TextView>(R.id.ivAccount).text.toString())
    }
}
