/*
 * Gives the sign-in page tests a small page driver, PageTest, and uses it to check OALoginActivity
 * end to end against the cloud. open builds an activity through setup, and next waits for the
 * intent a page started and opens it. The type, click and toast helpers reach views by id the way
 * a user would. assertHome waits for the start page to finish, then checks that HomeActivity came
 * next and a token is stored. The tests cover password sign-in by phone and by mail, QQ sign-in
 * that binds a phone first, and a push message that signs the user out.
 */
package com.belderix.bta.aep.oa.page

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.login.oa.ui.R
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushCustomMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Opens pages as the app does and reads what the user sees; shared by the sign-in page tests. */
abstract class PageTest : CloudTest() {
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(AApplication.getInstance(), cls)).setup().get()

    /** The page this one started last, opened. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // peek waits without consuming; nextStartedActivity then takes that same intent off the
        // queue.
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails at once when the page started something other than the expected class.
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent)
    }

    fun type(page: Activity, id: Int, text: String) = page.findViewById<EditText>(id).setText(text)

    fun click(page: Activity, id: Int) = page.findViewById<TextView>(id).performClick()

    fun enabled(page: Activity, id: Int) = page.findViewById<TextView>(id).isEnabled

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun awaitToast(text: String) = idleUntil { toast() == text }

    fun loginPage(): OALoginActivity = open(OALoginActivity::class.java)

    /**
     * Ticks the agreement box directly; without it the sign-in buttons only show the agree_sp_msg
     * toast, as the tests below check.
     */
    fun consent(page: OALoginActivity) { page.findViewById<CheckBox>(R.id.agree_protocol_policy_cb).isChecked = true }

    fun assertHome(from: Activity) {
        // from must be the page that opens HomeActivity, which in the bind flow is the first login
        // page, not the bind or code page.
        idleUntil { from.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(from).nextStartedActivity.component!!.className)
        assertTrue(isSignedIn())
    }
}

@RunWith(RobolectricTestRunner::class)
class OALoginActivityTest : PageTest() {

    @Test
    fun passwordLoginWithPhoneThenMail() {
        val page = loginPage()
        type(page, R.id.login_id_edt, "13800000000")
        // Five characters keep next disabled; six enable it.
        type(page, R.id.password, "abc12")
        assertFalse(enabled(page, R.id.next))
        type(page, R.id.password, "wrong1")
        assertTrue(enabled(page, R.id.next))
        click(page, R.id.next)
        // Without consent the click only shows a toast.
        assertEquals(page.getString(R.string.agree_sp_msg), toast())

        consent(page)
        click(page, R.id.next)
        // The cloud's rejection text reaches the user as a toast, and the page stays open.
        awaitToast("account or password is wrong")
        assertFalse(page.isFinishing)

        click(page, R.id.tv_login_type)
        // Switching to mail sign-in empties the password field.
        assertEquals("", page.findViewById<EditText>(R.id.password).text.toString())
        type(page, R.id.login_id_edt, "demo@example")
        type(page, R.id.password, "abc123")
        // demo@example keeps next disabled; next is clicked only after .com completes the address.
        assertFalse(enabled(page, R.id.next))
        type(page, R.id.login_id_edt, "demo@example.com")
        click(page, R.id.next)
        assertHome(page)
        // Mail sign-in sends account_type 1 in the login body.
        assertEquals(1, cloud.requests.last { it.path == "/app/v1/auth/login" }.int("account_type"))
    }

    @Test
    fun qqLoginBindsAPhoneThenSignsInDirectly() {
        val page = loginPage()
        click(page, R.id.ivOtherLoginQQ)
        assertEquals(page.getString(R.string.agree_sp_msg), toast())
        consent(page)
        click(page, R.id.ivOtherLoginQQ)

        val bind = next(page, OAAuthLogin::class.java)
        // The bind page receives the third-party openId and a platform number as extras.
        val openId = bind.intent.getStringExtra("openId")!!
        assertEquals(2, bind.intent.getIntExtra("platform", 0))
        // Ten digits keep next disabled; the eleven-digit number below enables it.
        type(bind, R.id.mobile_input_box, "1370000000")
        assertFalse(enabled(bind, R.id.next))
        type(bind, R.id.mobile_input_box, "13700000000")
        click(bind, R.id.next)
        val code = next(bind, OASetCodeActivity::class.java)
        // The code is the one the cloud recorded as sent; typing it finishes the step without a
        // click.
        type(code, R.id.verifi_edit, cloud.codes.getValue("13700000000"))
        assertHome(page)
        assertTrue(bind.isFinishing && code.isFinishing)
        // The cloud stores the binding under a key made of the platform and the openId, here
        // 2:<openId>.
        assertEquals(openId, cloud.accounts.first { it.phone == "13700000000" }.openids["2:$openId"])

        // A second QQ sign-in, now bound, goes straight to home with no bind page.
        val again = loginPage()
        consent(again)
        click(again, R.id.ivOtherLoginQQ)
        assertHome(again)
    }

    @Test
    fun pushMessageLogsOutToTheLoginPage() {
        assertTrue(signIn().success)
        // A custom push message while signed in clears the token and routes to the login page.
        MobPush.deliverCustomMessage(AApplication.getInstance(), MobPushCustomMessage("signed in elsewhere"))
        idleUntil { !isSignedIn() }
        val next = shadowOf(AApplication.getInstance()).nextStartedActivity
        assertEquals("/page/oa/login", next.data!!.path)
    }
}
