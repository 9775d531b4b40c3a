/*
 * Holds the LiveData of the device detail page and fills it from the IoT API, the OTA helper and
 * the mesh SDK. Each fetch sends one request and writes its answer into its own LiveData; nothing
 * is returned to the caller. Renaming shows a dialog and, on success, fetches the device again and
 * posts a room update event. Unbinding reports only through unbindState.
 */
package com.belderix.bta.page.device.home.detail.vm

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.base.FailWithDataCallback
import com.belderix.bta.event.RoomUpdateEvent
import com.belderix.bta.network.BaseApiClient
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.ota.OTAData
import org.greenrobot.eventbus.EventBus
import qk.sdk.mesh.meshsdk.callback.MapCallback

/**
 * The device detail page's data: the device, its join time and firmware versions; rename and
 * unbind. unbindState posts null on success, else the failure message.
 */
class DeviceDetailViewModel : ViewModel() {
    /**
     * Stays unset until fetchDeviceInfo succeeds; only onSuccess is overridden there, so a failed
     * fetch leaves the last value in place.
     */
    val deviceInfo = MutableLiveData<DeviceData?>()
    val otaUpdateInfoNew = MutableLiveData<MXBaseBean<OTANewVersion>>()
    val otaInfo = MutableLiveData<OTAData?>()
    val otaVersion = MutableLiveData<String>()
    val unbindState = MutableLiveData<String?>()

    fun fetchDeviceInfo(iotId: String) = BaseApiClient.send("/uc/getByAccountAndDev", "1.0.6", mutableMapOf("iotId" to iotId),
        object : ApiDataCallBack<Any?>() {
            override fun onSuccess(data: Any?) {
                // Expects the reply's data to be a JSONObject, mapped field by field onto
                // DeviceData.
                deviceInfo.value = (data as JSONObject).toJavaObject(DeviceData::class.java)
            }
        })

    fun fetchOTAInfo(iotId: String) = BaseApiClient.send("/thing/info/get", "1.0.4", mutableMapOf("iotId" to iotId),
        object : ApiDataCallBack<Any?>() {
            override fun onSuccess(data: Any?) {
                otaInfo.value = (data as JSONObject).toJavaObject(OTAData::class.java)
            }
        })

    /** The newest firmware; a reply that is not code 0 still carries the current version. */
    fun fetchOTAUpdateNew(iotId: String) = MXIlopHelper.getOTANewVersionInfo(iotId, object : FailWithDataCallback<OTANewVersion> {
        // Success is routed into onFail with code 0, so both outcomes produce the same bean and
        // observers tell them apart by code alone.
        override fun onSuccess(data: OTANewVersion?) = onFail(0, null, data)

        override fun onFail(code: Int, msg: String?, data: OTANewVersion?) {
            // Only code and data are set; the bean's message keeps its default.
            otaUpdateInfoNew.value = MXBaseBean<OTANewVersion>().also { it.code = code; it.data = data }
        }
    })

    /** Asks the mesh device for the firmware it runs. */
    fun fetchOTACurrentVersion(uuid: String) = MeshSDK.getDeviceVersion(uuid, object : MapCallback() {
        // postValue, so the answer may come on any thread; a map without a String "version" posts
        // nothing.
        override fun onResult(map: HashMap<String, Any>) {
            (map["version"] as? String)?.let { otaVersion.postValue(it) }
        }
    })

    /** Asks for the new name; once the server has it, the device is fetched again and the home lists it anew. */
    fun modifyNickName(activity: Activity, iotId: String, currentName: String) {
        // The field starts with the current name; the entered text is trimmed before sending, so "
        // Lamp " is sent as "Lamp".
        val input = EditText(activity).apply { setText(currentName) }
        AlertDialog.Builder(activity).setTitle(R.string.device_rename).setView(input)
            .setNegativeButton(R.string.component_cancel, null)
            .setPositiveButton(R.string.component_ok) { _, _ ->
                HttpHelper.service?.updateDeviceName(mapOf("iotId" to iotId, "nickName" to input.text.toString().trim()))
                    ?.compose(SchedulerUtils.ioToMain())?.subscribe(object : BaseObserver<MXBaseBean<MXEmptyBean>>() {
                        // super.onFinish runs first so the base observer's handling is kept; then
                        // code 0 counts as success, as in unbindDevice.
                        override fun onFinish(t: MXBaseBean<MXEmptyBean>) {
                            super.onFinish(t)
                            if (t.code == 0) {
                                // Fetching again replaces deviceInfo, so observers show the name
                                // as the server now stores it.
                                fetchDeviceInfo(iotId)
                                EventBus.getDefault().post(RoomUpdateEvent().apply { type = RoomUpdateEvent.TYPE.ROOM_UPDATE })
                            } else ToastUtils.showToast(t.message)
                        }
                    })
            }.show()
    }

    /**
     * When HttpHelper.service is null no request is made and unbindState is not touched.
     */
    fun unbindDevice(categoryId: Long, device: DeviceData) {
        // Sends an empty iotId when the device has none, and the category id as a decimal string,
        // e.g. 12L becomes "12".
        HttpHelper.service?.unbindDevice(mapOf("iotId" to (device.iotId ?: ""), "category_id" to categoryId.toString()))
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(object : BaseObserver<MXBaseBean<MXEmptyBean>>() {
                override fun onFinish(t: MXBaseBean<MXEmptyBean>) {
                    super.onFinish(t)
                    // The message falls back to the code, e.g. code 500 with no message posts
                    // "500", so any non-null value means failure.
                    unbindState.value = if (t.code == 0) null else t.message ?: t.code.toString()
                }
            })
    }
}
