/*
 * Asks NetworkUtil using the application instance; @JvmStatic lets Java call the method without
 * going through INSTANCE.
 */
package com.belderix.bta.utils

import belderix.sdk.ilop.belderix_component.utils.NetworkUtil
import com.aliyun.iot.aep.sdk.framework.AApplication

object NetworkUtils {
    @JvmStatic
    fun isNetworkConnected(): Boolean = NetworkUtil.isNetworkAvailable(AApplication.getInstance())
}
