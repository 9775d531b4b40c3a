/*
 * Drives a two-step flow on one ProgressFragment: a BLE scan for a device with a matching
 * productKey, then a bind request for it. Each step calls calculateStep before it and
 * updateProgress after it. A failure at either step calls updateProgress(-200) and leaves the
 * activity open for another try. On success it posts a sticky RefreshMyDeviceEvent and the
 * "finish_activity" event, then finishes with RESULT_OK.
 */
package com.belderix.bta.page.deviceadd.qrcode

import android.app.Activity
import android.os.Bundle
import belderix.sdk.ilop.belderix_component.exts.runMain
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.BindDevice
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType
import com.belderix.bta.BaseActivity
import com.belderix.bta.data.find.DeviceFindData
import com.belderix.bta.data.find.ProductInfoModel
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.module.find.data.DeviceFindCallBack
import com.belderix.bta.module.find.model.DeviceFindModelImpl
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel
import org.greenrobot.eventbus.EventBus
import java.util.EnumSet

/**
 * Adds a Wi-Fi device or gateway ("productKey", route page/provision): finds it nearby, then binds
 * it to the account in the current home. ProgressFragment shows the two steps; then the adding
 * pages close.
 */
class ProvisionActivity : BaseActivity() {
    /**
     * Read from the intent once, on first use; null when the extra is missing.
     */
    private val productKey by lazy { intent.getStringExtra("productKey") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the shared SimpleModel singleton before the steps run; an unknown product leaves
        // both fields null.
        val product = ProductInfoModel.getInstance().getProductInfo(productKey)
        SimpleModel.getInstance().netType = product?.netType
        // Only "GATEWAY" is renamed, to "GeneralGateway"; other node types pass unchanged.
        SimpleModel.getInstance().deviceType = if (product?.nodeType == "GATEWAY") "GeneralGateway" else product?.nodeType
        start()
    }

    private fun start() {
        // Each start makes a fresh fragment and replaces the old one, so a retry begins the
        // display anew.
        val steps = ProgressFragment().apply { arguments = Bundle().apply { putString("JumpType", "0") } }
        supportFragmentManager.beginTransaction().replace(android.R.id.content, steps).commit()
        runMain { find(steps) }
    }

    /** No Wi-Fi password is asked here: a new try runs the steps again. */
    fun jump2InputPassword(): Boolean {
        // Always returns true.
        start()
        return true
    }

    private fun find(steps: ProgressFragment) {
        steps.calculateStep()
        val finder = DeviceFindModelImpl()
        finder.onStartScan(this, EnumSet.of(DiscoveryType.BLE_ENROLLEE_DEVICE), object : DeviceFindCallBack {
            override fun onSuccess(list: MutableList<DeviceFindData>?) {
                // The scan stops on the first result, whether or not it holds a match.
                finder.onStopScan(this@ProvisionActivity)
                // A null list or no matching productKey ends here with the failure progress, and
                // nothing is bound.
                val device = list?.firstOrNull { it.productKey == productKey } ?: return steps.updateProgress(-200)
                steps.updateProgress()
                steps.calculateStep()
                bind(steps, device)
            }

            override fun onFail() = steps.updateProgress(-200)
        })
    }

    private fun bind(steps: ProgressFragment, device: DeviceFindData) {
        // Home id and nickname come from MXPreference; only productKey and deviceName come from
        // the scan, and the other fields are empty.
        val bind = BindDevice(MXPreference.getCurrentHomeId(), MXPreference.getCurrentDeviceNickName(), "", "", "",
            device.productKey, "", device.deviceName, "", "", "")
        HttpHelper.getService()?.bindDevice(bind)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<BindDevice>>() {
                override fun onFinish(t: MXBaseBean<BindDevice>) {
                    super.onFinish(t)
                    if (t.code != 0) {
                        ToastUtils.showToast(t.message)
                        // On a non-zero code the activity stays open for another try.
                        return steps.updateProgress(-200)
                    }
                    // Progress is updated only while the fragment still has its view.
                    if (steps.view != null) {
                        steps.updateProgress()
                        steps.finishProvision()
                    }
                    // Sticky, so subscribers that register later still receive it; iotID is null
                    // when the reply has no data.
                    EventBus.getDefault().postSticky(RefreshMyDeviceEvent().apply { iotID = t.data?.iotid })
                    EventBus.getDefault().post("finish_activity")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }
}
