/*
 * Checks MXIlopHelper's traffic against the StandInCloud server that CloudTest starts. It covers
 * the public headers a signed-in session sends, the logout that follows when the cloud no longer
 * knows the token, how a failed connection reaches an ApiDataCallBack, and that an identity upload
 * whose request fails raises no RxJava error. Each test begins from the cloud's seed. The last two
 * call HttpHelper.init with a loopback address where nothing is expected to answer.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.base.ApiDataCallBack
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.StandInCloud

@RunWith(RobolectricTestRunner::class)
class MXIlopHelperTest : CloudTest() {

    @Test
    fun requestsCarryTheSignedPublicHeaders() {
        assertTrue(signIn().success)
        val login = cloud.requests.first { it.path == "/app/v1/auth/login" }
        // ts is read back from the recorded request because the sign header is computed from it:
        // md5 of APPID, then the path, then ts.
        val ts = login.headers.getValue("ts")
        assertEquals(CommonUtil.APPID, login.headers["appid"])
        assertEquals(StandInCloud.md5(CommonUtil.APPID + "/app/v1/auth/login" + ts), login.headers["sign"])
        // The last rule request comes after login, so it must carry the token that login stored in
        // MXPreference.
        val after = cloud.requests.last { it.path == "/app/v1/home/mesh/rule" }
        assertEquals(MXPreference.token, after.headers["authorization"])
    }

    @Test
    fun code10403LogsOutToTheLoginPage() {
        assertTrue(signIn().success)
        // Emptying the cloud's token store makes the client's saved token unknown, so the next
        // call is answered with the code named in the test.
        cloud.tokens.clear()
        MXIlopHelper.downloadMxProduct()
        idleUntil { !isSignedIn() }
        // The logout starts an intent whose data URI path names the login page.
        val next = shadowOf(AApplication.getInstance()).nextStartedActivity
        assertEquals("/page/oa/login", next.data!!.path)
    }

    @Test
    fun serverDownGivesCodeMinusOneAndTheErrorText() {
        HttpHelper.init(AApplication.getInstance(), "http://127.0.0.1:1/")
        // 0 means no callback yet; onFail must replace it for idleUntil to stop.
        var code = 0
        var message: String? = null
        MXIlopHelper.sendSMSCode(1, "13700000000", "86", 0, object : ApiDataCallBack<String>() {
            override fun onSuccess(data: String?) {}

            override fun onFail(c: Int, msg: String?) {
                code = c
                message = msg
            }
        })
        idleUntil { code != 0 }
        assertEquals(-1, code)
        assertFalse(message.isNullOrEmpty())
    }

    @Test
    fun aFailedIdentityUploadIsSilent() {
        assertTrue(signIn().success)
        HttpHelper.init(AApplication.getInstance(), "http://127.0.0.1:1/")
        val errors = ArrayList<Throwable>()
        // Errors RxJava would otherwise send to its global handler are collected here instead of
        // being thrown.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        // the upload runs on this thread, so its failure has arrived when the call returns
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            MXIlopHelper.uploadIdentityId(MXBaseBean<MXAuth>().apply { data = MXAuth(MXPreference.token, "") })
        } finally {
            // Reset in finally so the handlers never carry into the next test, even when the call
            // throws.
            RxJavaPlugins.reset()
        }
        assertEquals(emptyList<Throwable>(), errors)
    }
}
