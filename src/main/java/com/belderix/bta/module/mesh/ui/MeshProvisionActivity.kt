/*
 * Provisions one mesh device and publishes each step to MeshModel's LiveData, which
 * MeshProvisionFragment reads. startProvision runs the SDK provision; a 200 result chains the
 * server bind and then the upload of the exported mesh network, each answered on the main thread.
 * Any failure toasts its message and posts PROVISION_FAILED; success posts 10000, announces the
 * device and closes the page.
 */
package com.belderix.bta.module.mesh.ui

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.BindDevice
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import com.belderix.bta.BaseActivity
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.module.mesh.ui.provision.MeshProvisionFragment
import org.greenrobot.eventbus.EventBus
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.MeshConstants

/**
 * Adds the mesh device found nearby ("uuid") to the current home's network ("key"), binds it to the
 * account in that home and uploads the home's mesh rule. MeshProvisionFragment shows the steps from
 * meshModel: the mesh SDK's states, then 10000 when the device is bound; then the adding pages close.
 */
open class MeshProvisionActivity : BaseActivity() {
    /**
     * Step state of one attempt; retryConn replaces it, so callbacks of an earlier attempt write
     * only to the old LiveData.
     */
    class MeshModel {
        val provisionStatuLiveData = MutableLiveData<Int>()
    }

    var mxProduct: MxProduct? = null
    var meshModel: MeshModel? = MeshModel()
    /**
     * Subclasses turn on the Wi-Fi step by overriding this; it is read in showSteps and
     * startProvision, after construction.
     */
    protected open val needSetWifi = false
    private val uuid by lazy { intent.getStringExtra("uuid") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mxProduct = ProductConfig.getMxProductByProductKey(intent.getStringExtra("productKey"))
        showSteps()
    }

    private fun showSteps() {
        // The fragment learns needSetWifi only from its arguments, and a new instance is made for
        // each attempt.
        val fragment = MeshProvisionFragment().apply { arguments = Bundle().apply { putBoolean("needSetWifi", needSetWifi) } }
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    fun startProvision() {
        // Captured now, so every later callback of this attempt reports to this LiveData even
        // after retryConn; with no model nothing starts.
        val status = meshModel?.provisionStatuLiveData ?: return
        MeshSDK.provision(uuid, intent.getStringExtra("key") ?: "", needSetWifi, object : MapCallback() {
            override fun onResult(map: HashMap<String, Any>) {
                // code must be an Int; 200 moves on to the server steps, and any other value is
                // shown as the current step.
                val code = map["code"] as Int
                if (code == 200) bind(status, map) else status.value = code
            }

            override fun onError(msg: CallbackMsg) = failed(status, msg.msg)
        })
    }

    /** A new try, on new steps. */
    fun retryConn() {
        meshModel = MeshModel()
        showSteps()
    }

    private fun failed(status: MutableLiveData<Int>, message: String?) {
        ToastUtils.showToast(message)
        // LiveData.value must be set on the main thread; the server steps reach here through
        // ioToMain.
        status.value = MeshConstants.ConnectState.PROVISION_FAILED.code
    }

    private fun bind(status: MutableLiveData<Int>, node: HashMap<String, Any>) {
        // Read once, so the bind and the rule upload name the same home even if the current home
        // changes meanwhile.
        val homeId = MXPreference.getCurrentHomeId()
        // meshAddress, productKey and deviceName come from the SDK result as text, a missing one
        // as the text null; a missing deviceSecret becomes empty.
        val device = BindDevice(homeId, MXPreference.getCurrentDeviceNickName(), "", uuid, "${node["meshAddress"]}",
            "${node["productKey"]}", "", "${node["deviceName"]}", "${node["deviceSecret"] ?: ""}", "", "")
        HttpHelper.getService()?.bindDevice(device)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<BindDevice>>() {
                override fun onFinish(t: MXBaseBean<BindDevice>) {
                    super.onFinish(t)
                    val iotId = t.data?.iotid
                    if (t.code != 0 || iotId.isNullOrEmpty()) return failed(status, t.message)
                    // Stored so the home list can match the mesh's uuid-keyed states to this
                    // device.
                    MXPreference.setUUIDByIotId(iotId, uuid)
                    uploadMeshRule(status, homeId, iotId)
                }
            })
    }

    private fun uploadMeshRule(status: MutableLiveData<Int>, homeId: String, iotId: String) {
        HttpHelper.getService()?.uploadMeshJson(mapOf("homeid" to homeId, "mesh_rule" to MeshSDK.exportMeshNetwork()))
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(object : BaseObserver<MXBaseBean<MeshJson>>() {
                override fun onFinish(t: MXBaseBean<MeshJson>) {
                    super.onFinish(t)
                    if (t.code != 0) return failed(status, t.message)
                    status.value = 10000
                    // Sticky, so a subscriber that registers later still receives the new iotId.
                    EventBus.getDefault().postSticky(RefreshMyDeviceEvent().apply { iotID = iotId })
                    // Closes AddDeviceActivity and any other page handling finish_activity before
                    // this page finishes itself.
                    EventBus.getDefault().post("finish_activity")
                    finish()
                }
            })
    }
}
