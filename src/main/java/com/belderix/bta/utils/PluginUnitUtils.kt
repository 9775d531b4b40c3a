/*
 * Routes pages through the framework's Router by URL, with or without a request code. A device
 * panel opens in two steps: the product key taken from the URL asks the server for the panel page,
 * and only a good answer starts BelderixPanelActivity.
 */
package com.belderix.bta.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import belderix.sdk.ilop.belderix_component.H5Load.bean.DevicePanelInfo
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.page.device.home.panel.BelderixPanelActivity

/**
 * Opens the app's pages: a route with its extras, or the control panel of a device.
 */
object PluginUnitUtils {

    fun OpenPluginUnit(activity: Activity, url: String, bundle: Bundle?) = Router.getInstance().toUrl(activity, url, bundle)

    fun OpenPluginUnit(activity: Activity, url: String, requestCode: Int, bundle: Bundle?) =
        Router.getInstance().toUrlForResult(activity, url, requestCode, bundle)

    /**
     * Opens the panel of a device; url is "link://router/<productKey>" and the product's panel page
     * comes from the server. The bundle's extras (panel_owner, panel_status, ...) go along; a
     * negative requestCode asks for no result.
     */
    fun OpenDevicePanel(activity: Activity, iotId: String, url: String, requestCode: Int, bundle: Bundle?, pageName: String?) {
        val productKey = Uri.parse(url).lastPathSegment ?: return
        // With no HttpHelper.service the safe-call chain stops and nothing is opened or shown; the
        // current time in milliseconds is sent as the first argument.
        HttpHelper.service?.getPanelInfo(System.currentTimeMillis().toString(), productKey)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<DevicePanelInfo>>() {
                override fun onFinish(t: MXBaseBean<DevicePanelInfo>) {
                    super.onFinish(t)
                    val page = t.data?.url
                    // A non-zero code or a missing page URL shows the server's message and opens
                    // nothing.
                    if (t.code != 0 || page == null) return ToastUtils.showToast(t.message)
                    // The caller's extras go in first, so the three panel keys written after them
                    // replace any key of the same name in the bundle.
                    val intent = Intent(activity, BelderixPanelActivity::class.java).putExtras(bundle ?: Bundle())
                        .putExtra("panel_iotid", iotId).putExtra("panel_product_key", productKey).putExtra("panel_url", page)
                    activity.startActivityForResult(intent, requestCode)
                }
            })
    }
}
