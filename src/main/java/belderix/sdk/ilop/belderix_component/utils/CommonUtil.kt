/*
 * Helpers for logging, the server address and app id, hiding the keyboard, and the password checks
 * of registration and reset.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.inputmethod.InputMethodManager
import belderix.sdk.ilop.belderix_component.R
import com.aliyun.iot.aep.sdk.framework.AApplication

object CommonUtil {

    /** App id of the own server; the same for every site, since the request sign uses it. */
    const val APPID = "bta-app"

    fun printLog(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /**
     * Base URL of the own server: the system property belderix.baseUrl when set, else the
     * base_url setting. The same server serves every site.
     */
    fun getBaseUrl(site: String?): String {
        // Read on every call, so a property set at run time takes effect at the next init.
        val url = System.getProperty("belderix.baseUrl")
            ?: AApplication.getInstance().getString(R.string.base_url)
        // Ensures one trailing slash so relative API paths resolve under the base: a value ending
        // in api becomes api/, and one already ending in / stays as it is.
        return if (url.endsWith("/")) url else "$url/"
    }

    fun getAppId(site: String?): String = APPID

    fun hideSoftInput(activity: Activity) {
        // Without a focused view there is no window token to hide against, so nothing happens.
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Register rule: the password holds at least one letter and one digit. */
    fun isLetter(s: String): Boolean = s.any { it in 'a'..'z' || it in 'A'..'Z' } && s.any { it.isDigit() }

    /** Reset rule: 6 to 18 printable ASCII characters with at least one letter and one digit. */
    fun isPassWord(s: String): Boolean = s.length in 6..18 && s.all { it in '!'..'~' } && isLetter(s)
}
