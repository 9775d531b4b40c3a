/*
 * Backs the add-device screen: it loads the supported products, runs Mesh and BLE discovery into a
 * shared result list, and turns a tapped result, a chosen product or a scanned QR code into a
 * provisioning, Zigbee, search or device-panel page. Discovery callbacks append HashMap entries to
 * mAutoScanResult and post a status string on mAutoScanStatus. Both scanners and the QR path keep
 * or route only products whose product key is already in supportDeviceList, so
 * getSupportDeviceList_2 must have filled it first. showLoading is raised before each asynchronous
 * lookup and lowered in its callbacks, while onResume restarts both scans and stopScanDevice
 * clears the shared lists.
 */
package com.belderix.bta.module.device.add

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSONObject
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum
import com.aliyun.alink.linksdk.tools.ThreadTools
import com.aliyun.alink.page.rn.router.RouterManager
import com.aliyun.iot.aep.component.bundlemanager.BundleManager
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.log.ALog
import com.belderix.bta.ILog
import com.belderix.bta.component.find.DeviceFindBusiness
import com.belderix.bta.component.find.ScanQRCodeCallBack
import com.belderix.bta.data.find.DeviceData
import com.belderix.bta.data.find.DeviceFindData
import com.belderix.bta.data.find.DistributionData
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.data.find.ProductInfoModel
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.module.NetBusiness
import com.belderix.bta.module.device.add.combo.wifi.ComboWifiActivity
import com.belderix.bta.module.device.data.DeviceDataCallBack
import com.belderix.bta.module.device.model.DeviceListModelImpl
import com.belderix.bta.module.find.data.DeviceFindCallBack
import com.belderix.bta.module.find.model.DeviceFindModelImpl
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity
import com.belderix.bta.module.scan.ScanVirtualData
import com.belderix.bta.module.utils.DeviceFindUtil
import com.belderix.bta.module.zigbee.data.ZigbeeData
import com.belderix.bta.module.zigbee.data.ZigbeeDataCallBack
import com.belderix.bta.page.device.add.R
import com.belderix.bta.ut.ProportionLinkUserTrack
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.NetworkUtils
import com.belderix.bta.utils.PluginUnitUtils
import com.belderix.bta.utils.UserHomeCachHelper

import java.util.ArrayList
import java.util.EnumSet
import java.util.HashMap
import java.util.Locale

import belderix.sdk.ilop.belderix_component.exts.getPid
import belderix.sdk.ilop.belderix_component.exts.getPk
import belderix.sdk.ilop.belderix_component.exts.getProductName
import belderix.sdk.ilop.belderix_component.exts.getUUid
import belderix.sdk.ilop.belderix_component.exts.runDefThreadPool
import belderix.sdk.ilop.belderix_component.exts.runDelay
import belderix.sdk.ilop.belderix_component.exts.runMain
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.GetMeshNetKey
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.json.JSONException

import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.IntCallback
import qk.sdk.mesh.meshsdk.util.MxMeshUtil

/**
 * As an AndroidViewModel this outlives any single activity, so navigating methods take the
 * activity as a parameter; only the retry dialog's listeners keep one, and they are dropped on
 * that activity's ON_DESTROY.
 */
class AddDeviceVM(application: Application) : AndroidViewModel(application) {
    companion object {
        const val TAG = "AddDeviceVM"
        /**
         * Compared with IoTResponse.code in both IoT API callbacks; any other code counts as
         * failure, which the Mesh lookup ignores and the virtual bind reports with the response's
         * localized message.
         */
        const val RESULT_SUCCESS_CODE = 200
        const val NODE_TYPE_GATEWAY = "GATEWAY"
        //创建虚拟设备
        const val VIRTUAL_DEVICE_BIND_URL = "/living/virtual/qrcode/bind"
        //面板插件名称
        const val PANEL_PAGE_NAME = "device-panel-custom"
        /**
         * Passed as the request code to PluginUnitUtils.OpenDevicePanel together with
         * PANEL_PAGE_NAME.
         */
        const val PANEL_PAGE_CODE = 1005
        /**
         * Status strings posted on mAutoScanStatus: CLEAR after stopScanDevice or when onResume
         * finds no kept results; FAILED from either scanner's failure callback; DATA_CHANGED
         * whenever an entry is appended or onResume finds kept results.
         */
        const val SCAN_DEVICE_STATUS_CLEAR = "stopScanDevice"
        const val SCAN_DEVICE_STATUS_FAILED = "failed"
        const val SCAN_DEVICE_STATUS_SUCCESS_DATA_CHANGED = "successDataChanged"
        const val SCAN_DEVICE_STATUS_SUCCESS_DATA_SAMPLE = "successDataSample"
    }

    private val handler = Handler()

    /**
     * Serves both the supported-product list and the QR product filter used in onScanResult.
     */
    private val modelList = DeviceListModelImpl()

    /**
     * Runs and stops the BLE discovery; it needs the activity for both calls.
     */
    private val findModel = DeviceFindModelImpl()

    //2.0 支持的设备列表
    val supportDeviceList = mutableListOf<DeviceData>()
    /**
     * Posts true only when a non-empty list arrived; an empty list or a failure posts false, and a
     * null list posts nothing at all.
     */
    val supportDeviceDataSuccess = MutableLiveData<Boolean>()

    /**
     * Entries come in two shapes: Mesh entries are the SDK's scan maps, which keep their uuid,
     * with icon, productName and pk added; BLE entries hold mac, name, pid, pk, icon and
     * productName and carry no uuid. The uuid decides which branches in itemClickAuto can act.
     */
    val mAutoScanResult: MutableList<HashMap<String, Any>> = mutableListOf()
    val mAutoScanStatus = MutableLiveData<String>()

    /**
     * 自动发现设备uuid列表去重使用
     */
    private val uuidLst = mutableListOf<String>()

    /**
     * Written with postValue throughout, because the SDK and network callbacks that lower it may
     * run off the main thread.
     */
    val showLoading = MutableLiveData<Boolean>()

    /**
     * 需要过滤的产品id = pid
     */
    private val pidsArr = arrayOf("3808465", "5005925", "4752314", "7526201")

    /**
     * 通过后台2 0接口获取产品列表
     */
    fun getSupportDeviceList_2() {
        // postValue rather than setValue, so this works from any thread; the value reaches
        // observers on the main thread.
        showLoading.postValue(true)
        modelList.getSupportDeviceList(object : DeviceDataCallBack {
            override fun onSuccess(responseData: MutableList<DeviceData>?) {
                responseData?.let {
                    // Appends to whatever the list already holds, so the data from an earlier call
                    // stays in place.
                    supportDeviceList.addAll(it)
                    supportDeviceDataSuccess.postValue(it.isNotEmpty())
                }
                showLoading.postValue(false)
            }

            override fun onFailed(errorMsg: String?) {
                supportDeviceDataSuccess.postValue(false)
                showLoading.postValue(false)
            }
        })
    }

    /**
     * 获取扫码的设备信息
     */
    private fun getProductInfo(pk: String) {
        // Caches the product's DistributionData as JSON under its productId;
        // handleAutoDeviceGateway later reads that cache by the productId derived from a Mesh
        // uuid. A failed lookup stores nothing.
        DeviceFindBusiness.onScanProductInfo(pk, "", object : ScanQRCodeCallBack {
            override fun onScanQRCodeFilterSuccess(data: DistributionData) {
                MxConfigPreference.setProductInfoByProductId(
                    data.productId,
                    JsonUtil.string(data)
                )
            }

            override fun onScanQRCodeFilterFail(msg: String) {

            }
        })
    }

    //--------------------------  扫描相关处理  --------------------------
    /**
     *  开始扫描--启动自动扫描设备
     */
    fun startMeshScanDevice() {
        // Scans for unprovisioned Mesh nodes; the result callback can fire many times per scan,
        // each time with a batch of scan maps.
        MeshSDK.startScan("unProvisioned", object : ArrayMapCallback {
            override fun onResult(list: ArrayList<HashMap<String, Any>>) {
                // scanRecord have data,address
                Log.d(TAG, "scanRecord have data,address")
                if (list.isEmpty()) {
                    return
                }
                list.forEach {
                    // Each map is cast to read its uuid, and the productId that the query below
                    // needs is derived from that uuid.
                    val uuid = it["uuid"] as String
                    val productId = MxMeshUtil.getProductIdByUUID(uuid).toString()
                    // The uuid is recorded before the network lookup below, so each node is
                    // queried once per scan session. If that lookup fails, the node stays out of
                    // the results until stopScanDevice clears uuidLst.
                    if (uuidLst.contains(uuid)) {
                        return@forEach
                    }
                    Log.d(TAG, "uuid-->$uuid")
                    uuidLst.add(uuid)
                    val param: MutableMap<String, Any> = mutableMapOf()
                    param["productId"] = productId
                    // Asks the IoT API for the product key that belongs to the productId decoded
                    // from the uuid.
                    val request = IoTRequestBuilder()
                        .setApiVersion("1.1.4")
                        .setPath("/thing/productInfo/queryProductKey")
                        .setParams(param)
                        .build()

                    //使用内置的IoTApiClient
                    IoTAPIClientFactory().client
                        .send(request, object : IoTCallback {
                            // A failed request leaves the node out of the list and posts no
                            // status.
                            override fun onFailure(
                                request: IoTRequest?,
                                e: Exception?
                            ) {
                            }

                            override fun onResponse(
                                request: IoTRequest?,
                                response: IoTResponse?
                            ) {
                                response!!.let { rsp ->
                                    val data = rsp.data
                                    // The node is kept only when the code is 200 and data is
                                    // present.
                                    if (rsp.code == RESULT_SUCCESS_CODE && data != null) {
                                        try {
                                            // data is read as a JSON object; if the productKey
                                            // field is missing, a JSONException is thrown and
                                            // caught below, and the node is skipped.
                                            val pk: String =
                                                org.json.JSONObject(data.toString()).get("productKey")
                                                    .toString()
                                            // Takes the first supported product with this key;
                                            // nodes of unsupported products are dropped here. The
                                            // log inside the predicate prints every key it
                                            // compares.
                                            val dataInfo = supportDeviceList.find {
                                                Log.d(TAG, "pk-->${it.productKey}")
                                                it.productKey == pk
                                            }
                                            // Inside this block `it` is still the scan map from
                                            // list.forEach, because the nested lambdas name their
                                            // own parameters rsp and dv. That map is filled in and
                                            // stored as the result entry.
                                            dataInfo?.let { dv ->
                                                it["icon"] = dv.image
                                                it["productName"] = dv.name
                                                it["pk"] = dv.productKey
                                                // Also caches the product info so that a later tap
                                                // on a gateway entry can find it in
                                                // handleAutoDeviceGateway.
                                                getProductInfo(dv.productKey)
                                                mAutoScanResult.add(it)
                                                mAutoScanStatus.postValue(
                                                    SCAN_DEVICE_STATUS_SUCCESS_DATA_CHANGED
                                                )
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        })
                }

            }

        }, object : IntCallback {
            // Any error code from the Mesh scan posts FAILED; the code value itself is not looked
            // at.
            override fun onResultMsg(code: Int) {
                mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_FAILED)
            }

        })
    }

    /**
     * A null activity starts nothing and posts no status.
     */
    fun startBleScanDevice(activity: FragmentActivity?) {
        if (activity != null) {
            // Discovery is limited to BLE enrollee devices.
            val discoveryTypes: EnumSet<DiscoveryType> = EnumSet.of(DiscoveryType.BLE_ENROLLEE_DEVICE)
            findModel.onStartScan(activity, discoveryTypes, object : DeviceFindCallBack {
                override fun onSuccess(list: MutableList<DeviceFindData>?) {
                    if (!list.isNullOrEmpty()) {
                        // Each device found is checked against supportDeviceList; the break after
                        // a match means a device adds at most one entry per callback. Entries are
                        // appended without comparing them against earlier results.
                        list.forEach { bleItem ->
                            var notifyData = false
                            for (support in supportDeviceList) {
                                if (bleItem.productKey == support.productKey) {
                                    // Devices whose productId is in pidsArr are skipped even when
                                    // their product key is supported.
                                    if (pidsArr.contains(bleItem.productId)) {
                                        //要过滤的pid
                                    } else {
                                        val hashMap = hashMapOf<String, Any>()
                                        hashMap["mac"] = bleItem.mac
                                        hashMap["name"] = bleItem.deviceName
                                        hashMap["pid"] = bleItem.productId
                                        hashMap["pk"] = bleItem.productKey
                                        hashMap["icon"] = support.image
                                        hashMap["productName"] = support.name
                                        mAutoScanResult.add(hashMap)
                                        notifyData = true
                                        break
                                    }
                                }
                            }
                            // Posts once for each matched device. postValue calls that come in
                            // before the main thread runs are merged, so observers may see only
                            // one DATA_CHANGED for the whole batch.
                            if (notifyData) {
                                mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_SUCCESS_DATA_CHANGED)
                            }
                        }
                    }
                }

                override fun onFail() {
                    mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_FAILED)
                }
            })
        }
    }

    /**
     * 停止扫描
     */
    fun stopScanDevice(activity: FragmentActivity?) {
        // Clearing uuidLst makes the next Mesh scan report and look up every node again.
        uuidLst.clear()
        mAutoScanResult.clear()
        mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_CLEAR)
        MeshSDK.stopScan()
        if (activity != null) {
            // The BLE scan can only be stopped with an activity; the Mesh scan above is stopped
            // either way.
            findModel.onStopScan(activity)
        }
    }

    /**
     * 自动扫描列表得item 条目
     */
    fun itemClickAuto(activity: FragmentActivity?, deviceFindData: HashMap<String, Any>) {
        // Any Mesh connection is dropped first, even when the tap is then ignored.
        MeshSDK.disConnect()
        // Both entry shapes set "pk", so the product can be looked up for Mesh and BLE results
        // alike.
        val mxProduct = ProductConfig.getMxProductByProductKey(getPk(deviceFindData))
        // An unknown product key or a missing activity is only logged; nothing opens and the
        // nickname is not stored.
        if (activity == null || mxProduct == null) {
            Log.e(TAG, "activity-->$activity,mxProduct-->$mxProduct")
            return
        }
        MXPreference.setCurrentDeviceNickName(getProductName(deviceFindData))
        // The checks run in this order and the first flag that matches wins. For example, a
        // product that is both Mesh-linked and auxiliary-BLE takes the BLE path, and products
        // matching none of the flags are only logged.
        if (mxProduct.isBleAuxiliary()) {
            // 辅助蓝牙配网, 去跑蓝牙配网流程
            toBleLink(activity, getPk(deviceFindData), getPid(deviceFindData))
        } else if (mxProduct.isWifiAndMeshLink()) {
            // mesh 网关配网 走点击事件
            handleAutoDeviceGateway(activity, deviceFindData)
        } else if (mxProduct.isMeshLink() || mxProduct.isComboMesh()) {
            // 自动跑mesh配网流程
            toMeshLike(activity, deviceFindData, mxProduct)
        } else {
            Log.d(TAG, "一键配网，待定")
        }
    }

    /**
     * 手动扫描跳转处理
     */
    fun itemClickManual(activity: FragmentActivity?, deviceData: DeviceData?) {
        // Returns without feedback when either argument is null.
        if (activity == null || deviceData == null) {
            return
        }
        MeshSDK.disConnect()
        MXPreference.setCurrentDeviceNickName(deviceData.name)
        // The spinner stays up until the product lookup below calls back.
        showLoading.postValue(true)
        // The lookup gets an empty device name; the product key alone selects the product.
        DeviceFindBusiness.onScanProductInfo(deviceData.productKey, "", object : ScanQRCodeCallBack {
            override fun onScanQRCodeFilterSuccess(data: DistributionData?) {
                showLoading.postValue(false)
                // Uses the same per-productId cache as getProductInfo, so a later gateway tap can
                // find this product.
                MxConfigPreference.setProductInfoByProductId(
                    data!!.productId,
                    JsonUtil.string(data)
                )
                // Registering the product and opening the plugin page run on the main thread.
                runMain {
                    data?.let {
                        ProductInfoModel.getInstance().addProductInfo(it.getProductKey(), it)
                        // A product key not found in ProductConfig opens nothing, as in
                        // itemClickAuto.
                        val mxProduct = ProductConfig.getMxProductByProductKey(deviceData.productKey) ?: return@let
                        // The provisioning bundle is built from the product key; only the Mesh
                        // branch also adds the image as "icon".
                        val bundle = DeviceFindUtil.provisionObject(deviceData.productKey)
                        // Here Mesh and combo-Mesh are checked before Wi-Fi-and-Mesh, which is the
                        // reverse of itemClickAuto. A product with none of the checked flags opens
                        // no page, and the spinner is already hidden.
                        if (mxProduct.isMeshLink() || mxProduct.isComboMesh()) {
                            bundle.putString("icon", deviceData.image)
                            PluginUnitUtils.OpenPluginUnit(
                                activity,
                                "page/provision/belderix/mesh",
                                bundle
                            )
                        } else if (mxProduct.isWifiAndMeshLink()) {
                            PluginUnitUtils.OpenPluginUnit(
                                activity,
                                "page/provision",
                                2222,
                                bundle
                            )
                        } else if (mxProduct.isWifi() || mxProduct.isBleAuxiliary()) {
                            PluginUnitUtils.OpenPluginUnit(
                                activity,
                                "page/provision",
                                2222,
                                bundle
                            )
                        }
                    }
                }
            }

            // Hides the spinner and shows the given message, or the generic "cannot identify" text
            // when the message is null.
            override fun onScanQRCodeFilterFail(msg: String?) {
                showLoading.postValue(false)
                ToastUtils.showToast(
                    msg ?: AApplication.getInstance()
                        .getResources()
                        .getString(R.string.deviceadd_qrcode_fail_identify)
                )
            }
        })
    }

    /**
     *  自动扫描mesh 跳转处理
     */
    private fun toMeshLike(
        activity: FragmentActivity,
        deviceFindData: HashMap<String, Any>,
        mxProduct: MxProduct
    ) {
        // Only Mesh entries carry "uuid", so a BLE entry routed here does nothing.
        deviceFindData["uuid"]?.let {
            MxMeshUtil.getProductIdByUUID(getUUid(deviceFindData))
            val homeId = MXPreference.getCurrentHomeId()
            // When the current home has no stored network key, this tap only starts fetching one
            // and returns. The provisioning page can open only on a later tap, after
            // setNetworkAndAppKey has stored the key.
            if (MXPreference.getNetKeyByHome(homeId).isEmpty()) {
                //设置用户当前主家庭的网关网络Key和应用Key
                setNetworkAndAppKey()
                return
            }
            val networkKey =
                MXPreference.getNetKeyByHome(MXPreference.getCurrentHomeId())
            val intent = Intent()
            // Combo-Mesh products open ComboWifiActivity; every other product that reaches this
            // point opens MeshProvisionActivity.
            val cla: Class<*> = if (mxProduct.isComboMesh()) {
                ComboWifiActivity::class.java
            } else {
                MeshProvisionActivity::class.java
            }
            intent.setClass(activity, cla)
            val uuid = getUUid(deviceFindData)
            // The uuid is sent upper-cased; for example "ab12cd" is passed as "AB12CD".
            intent.putExtra("uuid", uuid.uppercase(Locale.getDefault()))
            intent.putExtra("key", networkKey)
            // For Mesh entries, "pk" is always set before the entry enters mAutoScanResult.
            intent.putExtra("productKey", deviceFindData["pk"].toString())
            activity.startActivity(intent)
        }
    }

    /**
     * 自动扫描mesh-网关跳转处理
     */
    private fun handleAutoDeviceGateway(
        activity: FragmentActivity,
        deviceFindData: HashMap<String, Any>
    ) {
        // Acts only on Mesh entries, which carry "uuid".
        deviceFindData["uuid"]?.let {
            val productId = MxMeshUtil.getProductIdByUUID(getUUid(deviceFindData))
            // Reads the product JSON that getProductInfo or itemClickManual cached under the
            // productId decoded from the uuid; if no cache entry exists, the tap does nothing.
            val productJson = MxConfigPreference.getProductInfoByProductId(productId.toString())
            val homeId = MXPreference.getCurrentHomeId()
            // As in toMeshLike, a missing network key starts the fetch and ends this tap.
            if (MXPreference.getNetKeyByHome(homeId).isEmpty()) {
                //设置用户当前主家庭的网关网络Key和应用Key
                setNetworkAndAppKey()
                return
            }
            if (productJson != null) {
                val data = JsonUtil.fromJson(
                    productJson,
                    DistributionData::class.java
                )
                data?.let {
                    // There is no break, so every supported entry with the same product key
                    // triggers its own itemClickManual call. That call does the product lookup
                    // again and routes Wi-Fi-and-Mesh products to page/provision.
                    for (dv in supportDeviceList) {
                        if (it.getProductKey() == dv.productKey) {
                            itemClickManual(activity, dv)
                        }
                    }
                }
            }
        }
    }


    /**
     * 蓝牙配网--跳转蓝牙配网流程页面
     */
    private fun toBleLink(activity: FragmentActivity, productKey: String, productId: String) {
        // Looks up the product, registers it with ProductInfoModel, then opens page/provision with
        // hasLoad set to true plus the product key and id. A failed lookup only hides the spinner.
        showLoading.postValue(true)
        DeviceFindBusiness.onScanProductInfo(productKey, "", object : ScanQRCodeCallBack {
            override fun onScanQRCodeFilterSuccess(data: DistributionData) {
                showLoading.postValue(false)
                runMain {
                    ProductInfoModel.getInstance()
                        .addProductInfo(data.getProductKey(), data)
                    val bundle = Bundle()
                    bundle.putBoolean("hasLoad", true)
                    bundle.putString("productKey", productKey)
                    bundle.putString("productId", productId)
                    PluginUnitUtils.OpenPluginUnit(
                        activity,
                        "page/provision",
                        2222,
                        bundle
                    )
                }
            }

            override fun onScanQRCodeFilterFail(msg: String?) {
                showLoading.postValue(false)
            }
        })
    }

    /**
     * 设置用户当前主家庭的网关网络Key和应用Key
     */
    private fun setNetworkAndAppKey() {
        // If getService returns null, the whole chain is skipped and no key is fetched. ioToMain
        // runs the request on an IO thread and delivers the result on the main thread.
        HttpHelper.getService()
            ?.getMeshNetwork(MXPreference.getCurrentHomeId())
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<GetMeshNetKey>>() {
                override fun onFinish(t: MXBaseBean<GetMeshNetKey>) {
                    super.onFinish(t)
                    // This backend reports success as code 0, unlike the 200 that the IoT API
                    // responses use.
                    if (t.code == 0) {
                        t.data?.let {
                            // The calls to createNetworkKey and createApplicationKey sit inside
                            // the string template, so they run while this message is built. Kotlin
                            // evaluates the argument before ILog.d is called, so they run whether
                            // or not anything is logged.
                            ILog.d(
                                "",
                                "===>-mesh-appkey 本地没有homeID对应的netKey,创建新的netkey: ${
                                    MeshSDK.createNetworkKey(
                                        it.network_key
                                    )
                                } ,和appKey: ${
                                    MeshSDK.createApplicationKey(
                                        it.network_key
                                    )
                                }"
                            )
                            //保存用户该家庭的网关网络Key
                            MXPreference.setNetKeyBindHome(
                                MXPreference.getCurrentHomeId(),
                                it.network_key
                            )
                            //设置用户的网关网络Key
                            MeshSDK.setCurrentNetworkKey(it.network_key)
                        }
                    }
                }
            })
    }

    //--------------------------  Zigbee 相关处理  --------------------------
    /**
     * 扫描或者搜索之后的Zigbee设备
     */
    private fun getZigBeeList(activity: FragmentActivity, deviceData: Any?, jumpType: String) {
        // The spinner is shown for the Zigbee list request and hidden in both callbacks.
        showLoading.postValue(true)
        NetBusiness.getZigbeeList(1, 50, object : ZigbeeDataCallBack {
            override fun onSuccess(responseData: Any?) {
                showLoading.postValue(false)
                // A null response hides the spinner and does nothing else.
                responseData ?: return
                // The response is read with fastjson: "data" holds an array of ZigbeeData and
                // "total" holds a count.
                val data = JSONObject.parseObject(responseData.toString())
                val arr =
                    JSONObject.parseArray(data.getString("data"), ZigbeeData::class.java)
                val total = data.getInteger("total")
                val list = mutableListOf<ZigbeeData>()
                if (arr != null && arr.size > 0) {
                    list.addAll(arr)
                }
                // With exactly one Zigbee entry the list page is skipped: its product key and
                // device name come from the built bundle and its iotId is passed along. With zero
                // entries or two or more, page/zigbee opens with whatever list there is, even an
                // empty one.
                if (list.size == 1) {
                    val bundle = DeviceFindUtil.zigBeeObject(deviceData, list, jumpType, total)
                    val pk = bundle.getString("productKey")
                    val dn = bundle.getString("deviceName")
                    val iotId = list[0].iotId
                    scanProduceInfo(activity, pk, dn, 1, iotId, jumpType)
                } else {
                    Router.getInstance().toUrl(
                        activity,
                        "page/zigbee",
                        DeviceFindUtil.zigBeeObject(deviceData, list, jumpType, total)
                    )
                }
            }

            override fun onFailed(errorMsg: String) {
                showLoading.postValue(false)
                // The toast is shown on the UI thread because this callback may arrive on another
                // thread.
                ThreadTools.runOnUiThread { ToastUtils.showToast(errorMsg) }
            }
        })
    }

    /**
     * 扫描Zigbee二维码页面
     */
    private fun scanProduceInfo(
        activity: FragmentActivity,
        productKey: String?,
        dn: String?,
        size: Int,
        mIotId: String,
        jumpType: String
    ) {
        // An empty or null product key returns before the spinner is shown.
        if (productKey.isNullOrEmpty()) return
        showLoading.postValue(true)
        DeviceFindBusiness.onScanProductInfo(productKey, dn, object : ScanQRCodeCallBack {
            override fun onScanQRCodeFilterSuccess(data: DistributionData?) {
                showLoading.postValue(false)
                runMain {
                    data?.apply {
                        // Marks the product as Zigbee and records the gateway count and iotId
                        // before registering it. getZigBeeList always passes 1 for the count.
                        data.setNetType("NET_ZIGBEE")
                        data.zigbeeGetWaySize = size
                        data.iotId = mIotId
                        data?.let {
                            ProductInfoModel.getInstance().addProductInfo(it.productKey, data)
                            //UT
                            val utBuilder = ProportionLinkUserTrack.Builder();
                            utBuilder.pk(data.productKey)
                                .entranceType(jumpType)
                                .build()
                                .sendUT()
                            PluginUnitUtils.OpenPluginUnit(
                                activity,
                                "page/provision",
                                2222,
                                DeviceFindUtil.provisionObject(data.productKey)
                            )
                        }
                    }
                }
            }

            // Same fallback as the other lookups: the given message, or the generic "cannot
            // identify" text.
            override fun onScanQRCodeFilterFail(msg: String?) {
                showLoading.postValue(false)
                ToastUtils.showToast(
                    msg ?: AApplication.getInstance()
                        .resources.getString(R.string.deviceadd_qrcode_fail_identify)
                )
            }
        })
    }

    //---------------------------- 扫码结果 ----------------------------
    /**
     * 二维码扫描回调
     */
    fun onScanResult(activity: FragmentActivity?, barCode: Intent?) {
        // Results arrive in the launching intent: work is done only when a "barCode" extra exists
        // and there is no "result" extra.
        if (activity == null) return
        // Exceptions thrown while reading the QR result or dispatching show the "cannot identify"
        // toast. Errors inside the async callbacks happen later and are not caught here.
        try {
            // An intent that carries a "result" extra, or a null intent, is ignored without
            // feedback.
            if (barCode != null && barCode.getStringExtra("result") == null) {
                val result: String = barCode.getStringExtra("barCode") ?: return
                val resultUri = Uri.parse(result)
                val productKey = resultUri.getQueryParameter("pk")
                // A supported product key skips the QR filter and goes straight to
                // itemClickManual. For example, "...?pk=abc&dn=x" with abc in supportDeviceList
                // never reaches filterScanProduct.
                for (data in supportDeviceList) {
                    if (data.productKey == productKey) {
                        itemClickManual(activity, data)
                        return
                    }
                }
                val deviceName = resultUri.getQueryParameter("dn")
                val experiencePk = resultUri.getQueryParameter("experience_pk")
                // A non-empty experience_pk binds a virtual device; the bind uses the pk
                // parameter, not experience_pk.
                if (experiencePk != null && experiencePk.isNotEmpty()) {
                    addVirtualDevice(activity, productKey, resultUri.getQueryParameter("locale"))
                    return
                }
                // Runs after the two checks above, so a code without pk and without experience_pk
                // ends here with a toast.
                if (productKey.isNullOrEmpty()) {
                    ToastUtils.showToast(
                        getApplication<Application>().resources.getString(
                            R.string.deviceadd_qrcode_fail_identify
                        )
                    )
                    return
                }
                showLoading.postValue(true)
                // Unsupported product keys are resolved by the backend filter together with the
                // device name from dn, which may be null.
                modelList.filterScanProduct(
                    productKey,
                    deviceName,
                    object : ScanQRCodeCallBack {
                        override fun onScanQRCodeFilterSuccess(baseDevice: DistributionData?) {
                            showLoading.postValue(false)
                            baseDevice?.let {
                                ProductInfoModel.getInstance()
                                    .addProductInfo(it.productKey, it)
                                // Routing depends on the product's network type, compared without
                                // regard to case: BT and ETHERNET open the device search page,
                                // ZIGBEE and OTHER fetch the Zigbee list, and WIFI and CELLULAR
                                // send a tracking event and open provisioning. Any other type
                                // shows an "unsupported type" toast.
                                val netType = it.netType
                                if (netType.equals("NET_BT", true)
                                    || netType.equals("NET_ETHERNET", true)
                                ) {
                                    //搜索蓝牙设备
                                    Router.getInstance().toUrl(
                                        activity,
                                        "page/deviceSearch",
                                        DeviceFindUtil.routeDeviceSearchObject(baseDevice)
                                    )
                                } else if (netType.equals("NET_ZIGBEE", true)
                                    || netType.equals("NET_OTHER", true)
                                ) {
                                    //搜索并且直接配网zigbee
                                    getZigBeeList(activity, baseDevice, "0")
                                } else if (netType.equals("NET_WIFI", true)
                                    || netType.equals("NET_CELLULAR", true)
                                ) {
                                    //UT
                                    val utBuilder = ProportionLinkUserTrack.Builder();
                                    utBuilder
                                        .pk(baseDevice.getProductKey())
                                        .entranceType("0").build().sendUT()
                                    PluginUnitUtils.OpenPluginUnit(
                                        activity,
                                        "page/provision",
                                        2222,
                                        DeviceFindUtil.provisionObject(baseDevice.getProductKey())
                                    )
                                } else {
                                    //其它
                                    ToastUtils.showToast(R.string.component_not_support_type)
                                }
                            }
                        }

                        override fun onScanQRCodeFilterFail(msg: String?) {
                            showLoading.postValue(false)
                            ToastUtils.showToast(
                                msg ?: getApplication<Application>().resources.getString(
                                    R.string.deviceadd_qrcode_fail_identify
                                )
                            )
                        }
                    })
            }
        } catch (e: Exception) {
            // Catches anything thrown while parsing the URI or starting the lookups; errors inside
            // later callbacks are not caught here.
            ToastUtils.showToast(
                getApplication<Application>().resources.getString(R.string.deviceadd_qrcode_fail_identify)
            )
        }
    }

    /**
     * 添加虚拟设备
     */
    private fun addVirtualDevice(activity: FragmentActivity, pk: String?, locale: String?) {
        // Without a network connection, only a toast is shown and no request is made.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(
                AApplication.getInstance().resources.getString(R.string.component_network_exception)
            )
            return
        }
        // If the credential manager or its identity is null, nothing happens: no spinner, no
        // request and no toast.
        val instance = IoTCredentialManageImpl.getInstance(getApplication<Application>())
        instance?.let {
            val identityId = it.ioTIdentity
            identityId?.let { id ->
                val param = mapOf(
                    "productKey" to pk,
                    "identityId" to id,
                    "homeId" to UserHomeCachHelper.userSelectHomeId(),
                )

                // The bind request goes over HTTPS with iotAuth; the product key in the parameters
                // may be null when pk was absent from the QR code.
                val req = IoTRequestBuilder().apply {
                    setApiVersion("1.0.1")
                    setScheme(Scheme.HTTPS)
                    setPath(VIRTUAL_DEVICE_BIND_URL)
                    setParams(param)
                    setAuthType("iotAuth")
                }.build()

                showLoading.postValue(true)
                IoTAPIClientFactory().client
                    .send(req, object : IoTCallback {
                        override fun onFailure(
                            request: IoTRequest?,
                            e: Exception?
                        ) {
                            // A failure hides the spinner, but a toast appears only when the
                            // exception has a message.
                            showLoading.postValue(false)
                            e?.message?.let { msg ->
                                ToastUtils.showToast(msg)
                            }
                        }

                        override fun onResponse(
                            request: IoTRequest?,
                            response: IoTResponse?
                        ) {
                            // The spinner is hidden before switching to the main thread, and the
                            // result is handled there.
                            showLoading.postValue(false)
                            runMain {
                                response?.let {
                                    // On success, data is converted to a string and parsed into
                                    // ScanVirtualData; if parsing yields null, the spinner is
                                    // already hidden and nothing else happens.
                                    if (it.code == RESULT_SUCCESS_CODE) {
                                        val dataInfo = it.data.toString()
                                        val virtualDeviceData = JsonUtil.fromJson(
                                            dataInfo,
                                            ScanVirtualData::class.java
                                        )
                                        virtualDeviceData?.let { data ->
                                            EventBus.getDefault().postSticky(
                                                RefreshMyDeviceEvent().apply {
                                                    iotID = data.iotId
                                                }
                                            )
                                            // 检查插件缓存！
                                            val uri = "link://router/${data.productKey}"
                                            val routerData =
                                                RouterManager.getInstance().getRouter(uri)
                                            // The plugin can be removed only while the router
                                            // entry still exists, because its pluginUrl is read
                                            // from that entry. The entry itself is then deleted
                                            // whether or not it existed.
                                            if (null != routerData) {
                                                // 清理RouterData
                                                BundleManager.getInstance()
                                                    .removePlugin(routerData.pluginUrl)
                                            }
                                            // 清理RouterData
                                            RouterManager.getInstance().delete(uri)
                                            val bundle = Bundle()
                                            bundle.putString("iotId", data.iotId)
                                            bundle.putBoolean("forceRefresh", true)
                                            // The panel opens with forceRefresh set; after the
                                            // delay from runDelay, a "finish_activity" string
                                            // event is posted.
                                            navigateToPanel(activity, uri, bundle, data.iotId)
                                            runDelay {
                                                EventBus.getDefault().post("finish_activity")
                                            }
                                        }
                                    } else {
                                        // A non-200 code shows the response's localized message.
                                        val msg = it.localizedMsg
                                        ToastUtils.showToast(msg)
                                    }
                                }
                            }
                        }
                    })
            }
        }
    }

    internal fun navigateToPanel(
        activity: FragmentActivity?,
        url: String,
        bundle: Bundle,
        iotId: String
    ) {
        // A null activity returns before any refresh or navigation starts.
        activity ?: return

        //强制刷新影子数据
        val updateParam = UpdateParam()
        // Requests a full device-shadow refresh; its result only drives the spinner and a log
        // line.
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL
        showLoading.postValue(true)
        DeviceShadowMgr.getInstance()
            .refreshDeviceShadow(iotId, updateParam, object : IProcessListener {
                override fun onSuccess(ret: Any?) {
                    showLoading.postValue(false)
                    ret?.let {
                        ILog.d(TAG, "refreshDeviceShadow Object: ${JsonUtil.toJson(ret)}")
                    }
                }

                override fun onFail(error: ErrorInfo?) {
                    showLoading.postValue(false)
                    error?.let {
                        ILog.d(TAG, "refreshDeviceShadow Object: ${JsonUtil.toJson(error)}")
                    }
                }
            })

        // The panel opens right away and does not wait for the shadow refresh above, so the two
        // run at the same time.
        PluginUnitUtils.OpenDevicePanel(
            activity,
            iotId,
            url,
            PANEL_PAGE_CODE,
            bundle,
            PANEL_PAGE_NAME
        )

        // Property caching runs on a background pool and prefers the local channel; its result is
        // only logged.
        runDefThreadPool {
            val panelDevice = PanelDevice(iotId)
            val extra = PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST)
            panelDevice.cacheProperties(object : IPanelCallback {
                override fun onComplete(success: Boolean, data: Any?) {
                    data?.apply {
                        ALog.d(
                            TAG,
                            "--耗时操作检查--boolean：$success --对象-- ${JsonUtil.toJson(this)}"
                        )
                    }
                }
            }, extra)
        }

    }

    //---------------------------- 弹窗展示 ----------------------------

    private var showRetryDialog: MxAlertDialog? = null

    /**
     * The dialog is built once per activity and reused; it is dropped when that activity is
     * destroyed. Its buttons keep that activity, which the retry button hands to onResume.
     */
    fun showRetryScanDialog(activity: FragmentActivity?) {
        if (activity != null) {
            // The dialog is built only the first time; later calls reuse it until the ON_DESTROY
            // observer clears it.
            if (showRetryDialog == null) {
                val title = AApplication.getInstance().getString(R.string.deviceadd_find_timeout_title)
                val msg = AApplication.getInstance().getString(R.string.deviceadd_find_title)
                showRetryDialog = MxAlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(AApplication.getInstance().getString(R.string.deviceadd_find_search), object :
                        MxAlertDialog.OnClickListener {
                        // Retry restarts both scans through onResume with the activity captured
                        // when the dialog was built.
                        override fun onClick(dialog: MxAlertDialog) {
                            //重新搜索
                            onResume(activity)
                            dialog.dismiss()
                        }
                    })
                    .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel), object : MxAlertDialog.OnClickListener {
                        override fun onClick(dialog: MxAlertDialog) {
                            dialog.dismiss()
                            // Cancel closes the dialog and finishes the activity that owns it.
                            activity.finish()
                        }
                    })
                    .setNegativeButtonTextColor(
                        ContextCompat.getColor(
                            AApplication.getInstance(),
                            R.color.theme_negative_text_color
                        )
                    )
                    .create()
                // Clearing the field on destroy means the next activity builds a new dialog
                // instead of reusing one tied to the destroyed activity.
                activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        showRetryDialog?.dismiss()
                        showRetryDialog = null
                    }
                })
            }
            // Showing only when the dialog is not already visible means repeated calls never open
            // it twice.
            if (showRetryDialog != null && !showRetryDialog!!.isShowing) {
                showRetryDialog?.show()
            }
        }
    }

    /**
     * Restarts both scans but keeps mAutoScanResult and uuidLst, so after a pause without
     * stopScanDevice, earlier results stay listed and Mesh nodes already seen are not added again.
     */
    fun onResume(activity: FragmentActivity?) {
        if (activity != null) {
            //启动自动扫描设备
            startMeshScanDevice()
            startBleScanDevice(activity)
            // Posts DATA_CHANGED when kept results exist, so observers redraw them; otherwise
            // posts CLEAR.
            if (mAutoScanResult.size > 0) {
                mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_SUCCESS_DATA_CHANGED)
            } else {
                mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_CLEAR)
            }
        }
    }
}
