/*
 * Fetches the product configurations on the io scheduler, answers DeviceDataCallBack on the main
 * thread, and passes scanned-code lookups straight to DeviceFindBusiness.
 */
package com.belderix.bta.module.device.model

import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import com.belderix.bta.component.find.DeviceFindBusiness
import com.belderix.bta.component.find.ScanQRCodeCallBack
import com.belderix.bta.data.find.DeviceData
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.module.device.data.DeviceDataCallBack

/** The products a device can be added for, and what the product of a scanned code is. */
class DeviceListModelImpl {

    /** The account's products that join by some network (an experience product has none: it is bound from its QR code). */
    fun getSupportDeviceList(callBack: DeviceDataCallBack) {
        // With no service the ?. chain stops, and the callback gets no answer at all.
        HttpHelper.getService()?.findProductConfigList()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseListBean<MxProduct>>() {
                override fun onFinish(t: MXBaseListBean<MxProduct>) {
                    super.onFinish(t)
                    val list = t.data?.list
                    // Only code 0 with a list succeeds; anything else reports the server message,
                    // which may be null.
                    if (t.code != 0 || list == null) return callBack.onFailed(t.message)
                    // A missing name or image becomes an empty string, and mapTo builds a new
                    // ArrayList to satisfy MutableList.
                    callBack.onSuccess(list.filter { it.net_type != null }
                        .mapTo(ArrayList()) { DeviceData(it.product_key, it.product_name ?: "", it.image ?: "") })
                }
            })
    }

    /**
     * productKey and deviceName go through unchanged; the answer comes on callBack.
     */
    fun filterScanProduct(productKey: String, deviceName: String?, callBack: ScanQRCodeCallBack) =
        DeviceFindBusiness.onScanProductInfo(productKey, deviceName, callBack)
}
