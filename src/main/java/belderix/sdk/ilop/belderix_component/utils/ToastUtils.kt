/*
 * Shows toasts from the application context and ignores null or empty text. showSingleToast keeps
 * its toast in one shared field and cancels the previous one first, so quick calls replace each
 * other; showToast leaves earlier toasts to queue.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.widget.Toast
import androidx.annotation.StringRes
import com.aliyun.iot.aep.sdk.framework.AApplication

object ToastUtils {
    private var last: Toast? = null

    /** Shows msg in place of the toast shown before. */
    @JvmOverloads
    fun showSingleToast(msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        if (msg.isNullOrEmpty()) return
        last?.cancel()
        last = Toast.makeText(AApplication.getInstance(), msg, duration).apply { show() }
    }

    fun showSingleToast(@StringRes resId: Int) = showSingleToast(AApplication.getInstance().getString(resId))

    fun showToast(msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(AApplication.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(@StringRes resId: Int) = showToast(AApplication.getInstance().getString(resId))
}
