/*
 * True only when an active network exists and reports itself connected; no active network gives
 * false.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
