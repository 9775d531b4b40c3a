/*
 * Shows the detail screen for one device named by intent extras and sends the user's actions
 * (rename, room, groups, share, OTA upgrade, unbind, feedback, copying the id) to other pages or
 * to DeviceDetailViewModel. onCreate runs initView, which reads the extras and wires the click
 * handlers, then inject, which registers LiveData observers, then initData, which starts the three
 * fetches whose results those observers render. Loaded device data and OTA state are kept in
 * fields that later clicks read, so handlers that need them do nothing or stop until the data has
 * arrived. Room changes arrive as RoomUpdateEvent through EventBus and update both the shown room
 * and the stored current room.
 */
package com.belderix.bta.page.device.home.detail.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.link.ui.component.LinkToast
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.belderix.bta.BaseActivity
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.event.RoomUpdateEvent
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.ota.OTAData
import com.belderix.bta.page.device.bean.ota.OTADeviceInfo
import com.belderix.bta.page.device.home.detail.vm.DeviceDetailViewModel
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.MxBottomDialog
import com.belderix.bta.utils.PluginUnitUtils
import com.belderix.bta.utils.StatusBarUtil
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import java.text.SimpleDateFormat
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData
import belderix.sdk.ilop.belderix_component.utils.ClipboardManager
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.OTAUpdateHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qk.sdk.mesh.meshsdk.callback.MapCallback

/**
 * Several labels below are built by string concatenation with hard-coded text, which this lint
 * suppression covers.
 */
@SuppressLint("SetTextI18n")
class DeviceDetailActivity : BaseActivity() {

    private var resetGroupConfigDialog: MxAlertDialog? = null
    /**
     * Seeded from the stored current room when the activity is constructed; roomUpdateEvent later
     * replaces it together with roomName and the stored values.
     */
    private var roomId: String = MXPreference.getCurrentRoomId()
    private var roomName: String = MXPreference.getCurrentRoomName()
    /**
     * True only after the newest otaUpdateInfoNew result had code 0; the otaVersion observer uses
     * it to choose between comparing versions and showing the up-to-date label.
     */
    private var hasOtaUpdate: Boolean = false
    /**
     * Set only by isNeedUpdateOta; while false, the OTA row click just shows a toast and goes no
     * further.
     */
    private var needOtaUpgrade: Boolean = false
    /**
     * Filled only when an update is reported, and read with !! by the otaVersion observer when
     * hasOtaUpdate is true.
     */
    private var newVersion: String? = null

    private lateinit var productKey: String
    private lateinit var iotId: String
    /**
     * Compared with the literal "1"; any other value makes every owner-gated click handler return
     * at once.
     */
    private lateinit var isOwner: String
    private var deviceInfo: DeviceData? = null
    private var otaInfo: OTAData? = null
    /**
     * Both come from optional extras; a non-empty groupId selects the grouped layout, and
     * masterDeviceNikeName then picks between the group-management row and the grouped-with label.
     */
    private var groupId: String? = null
    private var masterDeviceNikeName: String? = null


    /**
     * Created on first use; it is only called from a LiveData observer, so the single instance is
     * used on the main thread only.
     */
    private val formatter: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }

    /**
     * Resolved lazily through ViewModelProvider, so the same view model survives configuration
     * changes of this activity.
     */
    private val deviceDetailVM: DeviceDetailViewModel by lazy {
        ViewModelProvider(this).get(DeviceDetailViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_activity_device_detail)
        StatusBarUtil.setStatusBarColor(
            this, ContextCompat.getColor(
                this,
                R.color.component_color_FFFFFF
            )
        )
        // If dark status-bar icons cannot be set, a semi-transparent black bar (alpha 0x55)
        // replaces the white one.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(
                this, 0x55000000
            )
        }


        // Order matters: initView assigns iotId, which initData reads, and inject registers the
        // observers before initData starts the fetches they depend on.
        initTopbar()
        initView()
        inject()
        initData()
    }

    private fun initTopbar() {
        findViewById<MxUINavigationBar>(R.id.top_bar).setTitle(
            getString(R.string.page_device_device_detail)
        )
        findViewById<MxUINavigationBar>(R.id.top_bar).setNavigationBackAction {
            finish()
        }
    }

    private fun initView() {
        // The intent must carry extras with productKey, iotId and isOwner; a missing key fails at
        // the !! below, and without extras iotId stays unassigned when initData reads it.
        val extras = intent.extras
        if (extras != null) {
            productKey = extras.getString("productKey")!!
            iotId = extras.getString("iotId")!!
            groupId = intent.getStringExtra("panel_group_id")
            masterDeviceNikeName = intent.getStringExtra("panel_group_master")
            isOwner = extras.getString("isOwner")!!

            // Sends the name currently shown in tv_modify_device_name, which setDeviceData fills
            // once device info loads.
            findViewById<ConstraintLayout>(R.id.cl_modify_nick_name).setOnClickListener {
                if (isOwner != "1") {
                    return@setOnClickListener
                }
                deviceDetailVM.modifyNickName(
                    this,
                    iotId,
                    findViewById<TextView>(R.id.tv_modify_device_name).text.toString()
                )
            }

            findViewById<ConstraintLayout>(R.id.cl_room_location).setOnClickListener {
                if (isOwner != "1") {
                    return@setOnClickListener
                }
                val bundle = Bundle()
                bundle.putString("homeId", MXPreference.getCurrentHomeId())
                // The room page only receives the current home id; this screen learns the result
                // through roomUpdateEvent.
                Router.getInstance()
                    .toUrl(this, "belderix://com.belderix.bta/page/device/manage_room", bundle)
            }

            // Group rows apply only when the product's category_id text starts with "1001"; for
            // example 100105 becomes "100105", which qualifies, while 2001 or an unknown product
            // hides both group rows.
            val mxProductByProductKey = ProductConfig.getMxProductByProductKey(productKey)
            if (mxProductByProductKey != null && mxProductByProductKey.category_id.toString()
                    .startsWith("1001")
            ) {
                if (TextUtils.isEmpty(groupId).not()) {
                    // Grouped device with no master name: the row reads as group management, the
                    // unbind button is hidden, and a click opens group_info.
                    if (masterDeviceNikeName.isNullOrBlank()) {
                        findViewById<TextView>(R.id.tv_group).text =
                            getString(R.string.page_device_manager_group)
                        findViewById<TextView>(R.id.btn_unbind).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_groups).setOnClickListener {
                            if (isOwner != "1") {
                                return@setOnClickListener
                            }
                            val bundle = Bundle()
                            bundle.putString("panel_group_id", groupId)
                            bundle.putString(
                                "panel_group_master",
                                findViewById<TextView>(R.id.tv_nick_name).text.toString()
                            )
                            Router.getInstance()
                                .toUrl(this, "belderix://com.belderix.bta/page/device/group_info", bundle)
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_group).text =
                            String.format(
                                getString(R.string.page_device_grouped_with),
                                masterDeviceNikeName
                            )
                    }

                    // In either grouped case the clear-config row is hidden; it only appears for
                    // ungrouped devices.
                    findViewById<ConstraintLayout>(R.id.cl_clear_config).visibility = View.GONE

                } else {
                    findViewById<TextView>(R.id.tv_group).text =
                        getString(R.string.page_device_no_group)
                    findViewById<ConstraintLayout>(R.id.cl_clear_config).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_clear_config).setOnClickListener {
                        if (isOwner != "1") {
                            return@setOnClickListener
                        }
                        resetGroupConfigDialog()
                    }

                    findViewById<ConstraintLayout>(R.id.cl_groups).setOnClickListener {
                        if (isOwner != "1") {
                            return@setOnClickListener
                        }
                        // Does nothing until deviceInfo has loaded; the master name falls back to
                        // productName when nickName is null or empty.
                        deviceInfo?.apply {
                            val bundle = Bundle()
                            bundle.putString("panel_product_key", this@DeviceDetailActivity.productKey)
                            bundle.putString(
                                "panel_device_category_key",
                                intent.getStringExtra("panel_device_category_key")
                            )
                            bundle.putString("panel_group_id", this@DeviceDetailActivity.groupId)
                            bundle.putString("panel_device_room_id", this@DeviceDetailActivity.roomId)
                            bundle.putString("panel_device_room_name", this@DeviceDetailActivity.roomName)
                            bundle.putString("panel_iotid", this@DeviceDetailActivity.iotId)
                            bundle.putString(
                                "masterName", if (nickName.isNullOrEmpty()) productName else nickName
                            )
                            Router.getInstance().toUrl(
                                this@DeviceDetailActivity,
                                "belderix://com.belderix.bta/page/device/group_device_add",
                                bundle
                            )
                        }
                    }
                }
            } else {
                findViewById<ConstraintLayout>(R.id.cl_groups).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_clear_config).visibility = View.GONE

            }


            // Only requires loaded device data, not ownership; the storage permission check comes
            // before the confirmation dialog.
            findViewById<TextView>(R.id.btn_unbind).setOnClickListener {
                if (deviceInfo == null) {
                    return@setOnClickListener
                }
                checkPermission()
            }

            findViewById<ConstraintLayout>(R.id.cl_share).setOnClickListener {
                if (isOwner != "1") {
                    return@setOnClickListener
                }
                val mxProduct: MxProduct? =
                    ProductConfig.getMxProductByProductKey(productKey)

                // Sharing opens the plugin only when the product config has share_type 1; any
                // other value, or no config, shows the not-shareable toast.
                if (mxProduct != null && mxProduct.share_type == 1) {
                    val bundle = Bundle()
                    bundle.putString("iotId", iotId)
                    PluginUnitUtils.OpenPluginUnit(this, "https://com.belderix.bta/page/share/adduser", bundle)
                } else {
                    ToastUtils.showShort(getString(R.string.device_not_share))
                }
            }

            findViewById<ConstraintLayout>(R.id.cl_ota_update).setOnClickListener {
                if (isOwner != "1") {
                    return@setOnClickListener
                }
                // needOtaUpgrade stays false until a version comparison sets it, so clicks before
                // the OTA results arrive also show the newest-version toast.
                if (!needOtaUpgrade) {
                    LinkToast.makeText(
                        this,
                        this.getString(R.string.page_device_upgraged_newest)
                    ).show()
                    return@setOnClickListener
                }
                // Nothing happens while deviceInfo is null; an empty netType is logged and stops
                // the click.
                deviceInfo?.apply {
                    if (TextUtils.isEmpty(netType)) {
                        Log.d("OTAListActivity", "status or netType is empty.")
                        return@setOnClickListener
                    }
                    // A netType of NET_OTHER, in any letter case, goes to the upgrade page with
                    // isOwnServerOtaUpgrade set and skips the online check; the iotId is qualified
                    // so the activity's value is sent.
                    if ("NET_OTHER".equals(netType, ignoreCase = true)) {
                        val bundle = Bundle()
                        bundle.putString("iotId", this@DeviceDetailActivity.iotId)
                        bundle.putString("deviceImg", categoryImage)
                        bundle.putString("deviceName", nickName)
                        bundle.putString("productKey", productKey)
                        bundle.putBoolean("isOwnServerOtaUpgrade", true)
                        Router.getInstance()
                            .toUrl(
                                this@DeviceDetailActivity,
                                "https://com.belderix.bta/page/device/upgrateOTA",
                                bundle
                            )

                    } else {
                        // Every other net type needs status exactly 1; null or any other status
                        // shows a centered toast and stops.
                        if (status == null || status != 1) {
                            LinkToast.makeText(this@DeviceDetailActivity, "当前设备离线,暂时无法升级。")
                                .setGravity(Gravity.CENTER).show()
                            return@setOnClickListener
                        }
                        val bundle = Bundle()
                        bundle.putString("iotId", this@DeviceDetailActivity.iotId)
                        bundle.putString("deviceName", deviceName)
                        bundle.putString("netType", netType)
                        bundle.putString("productName", productName)
                        Router.getInstance().toUrl(
                            this@DeviceDetailActivity,
                            "https://com.belderix.bta/page/ota",
                            bundle
                        )
                    }
                }
            }

            // Feedback and copying the device id are open to every user, not only the owner.
            findViewById<ConstraintLayout>(R.id.cl_feedback).setOnClickListener {
                Router.getInstance().toUrl(this, "https://com.belderix.bta/page/feedback")
            }

            findViewById<ConstraintLayout>(R.id.cl_device_id).setOnClickListener {
                // Copies deviceName, the same value shown as the device id; nothing is copied
                // before device info loads.
                deviceInfo?.let {
                    ClipboardManager.setTextToClip(this, it.deviceName)
                    ToastUtils.showShort(R.string.copy_success)
                }
            }

            // Shows the room taken from preferences right away, before any room event arrives.
            setRoomInfo()
        }
    }

    private fun setRoomInfo() {
        // Both null and empty give the not-set label; roomUpdateEvent sets roomName to "" when the
        // device leaves the current room.
        if (roomName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_room_location).text =
                getString(R.string.page_device_non_setting)
        } else {
            findViewById<TextView>(R.id.tv_room_location).text = roomName
        }
    }

    private fun initData() {
        // Results come back through the LiveData observers registered in inject.
        deviceDetailVM.fetchDeviceInfo(iotId)
        deviceDetailVM.fetchOTAInfo(iotId)
        deviceDetailVM.fetchOTAUpdateNew(iotId)
    }

    private fun inject() {
        deviceDetailVM.deviceInfo.observe(this, Observer {
            // Null emissions are ignored, so the previous deviceInfo and labels stay in place.
            it?.apply {
                deviceInfo = it
                setDeviceData(this)
            }
        })
        deviceDetailVM.otaUpdateInfoNew.observe(this, Observer {
            // Results with null data are dropped without changing hasOtaUpdate or the version
            // label.
            if (it.data == null) return@Observer
            if (it.code == 0) {
                hasOtaUpdate = true
                newVersion = it.data!!.version
                // When the server gives no current version, it is requested separately using the
                // mesh UUID mapped from iotId, and the otaVersion observer finishes the work.
                if (it.data!!.current_version?.isNotBlank() == true) {
                    isNeedUpdateOta(it.data!!.current_version!!, it.data!!.version)
                } else {
                    deviceDetailVM.fetchOTACurrentVersion(MXPreference.getUUIDByIotId(iotId))
                }
            } else {
                // No update reported: a known current version is shown right away in a hard-coded
                // up-to-date label, otherwise it is fetched first.
                hasOtaUpdate = false
                if (it.data!!.current_version.isNullOrBlank()) {
                    deviceDetailVM.fetchOTACurrentVersion(MXPreference.getUUIDByIotId(iotId))
                } else {
                    findViewById<TextView>(R.id.tv_ota_version).text =
                        "已是最新(" + it.data!!.current_version + ")"
                }
            }
        })
        deviceDetailVM.otaInfo.observe(this, Observer {
            it?.apply {
                otaInfo = it
                setJoinTime(this)
            }
        })

        // In this class otaVersion is only requested from the observer above, after hasOtaUpdate
        // and newVersion have been set for that result; the fetched version is also handed to
        // OTAUpdateHelper with the iotId.
        deviceDetailVM.otaVersion.observe(this) {
            OTAUpdateHelper.updateOTAVersion(this@DeviceDetailActivity, iotId, it)
            if (hasOtaUpdate) {
                isNeedUpdateOta(it, newVersion!!)
            } else {
                findViewById<TextView>(R.id.tv_ota_version).text = "已是最新(" + it + ")"
            }
        }


        deviceDetailVM.unbindState.observe(this) {
            // A null unbindState means the unbind succeeded; any other value is logged as the
            // failure.
            if (null == it) {
                // A non-blank master name means the device was in a group, so its mesh group "00"
                // is deleted as well; the callback ignores the result.
                if (!masterDeviceNikeName.isNullOrBlank()) {

                    val uuidByIotId: String = MXPreference.getUUIDByIotId(iotId)
                    MeshSDK.delDeviceGroup(uuidByIotId, "00", object : MapCallback() {
                        override fun onResult(result: HashMap<String, Any>) {
                        }

                    })

                }

                // Posting ROOM_UPDATE lets other screens refresh after the device is gone; then
                // HomeActivity is handed to BaseApplication.clearActivity.
                val event = RoomUpdateEvent()
                event.type = RoomUpdateEvent.TYPE.ROOM_UPDATE
                EventBus.getDefault().post(event)

                BaseApplication.clearActivity("HomeActivity")
            } else {
                Log.d(TAG, "解绑失败: $it")
            }
        }

    }


    /**
     * Unbinding first needs WRITE_EXTERNAL_STORAGE; if it is missing, the request is made and the
     * dialog is shown from onRequestPermissionsResult.
     */
    private fun checkPermission() {
        // 权限没有开启
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val permissions =
                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ActivityCompat.requestPermissions(
                this,
                permissions,
                RESULT_PERMISSION
            )
        } else {
            // 用户已经打开了权限
            unbindDeviceHint()
        }
    }

    /**
     * Confirming needs a product config for productKey and loaded deviceInfo, both read with !!;
     * the unbind button only calls this path after deviceInfo has loaded.
     */
    private fun unbindDeviceHint() {
        MxBottomDialog.Builder(this)
            .setTitle(resources.getString(R.string.page_device_unbind_sure)).setPositiveButton(
                resources.getString(R.string.home_confirm),
                MxBottomDialog.OnClickListener { dialog ->
                    dialog.dismiss()
                    val mxProductByProductKey =
                        ProductConfig.getMxProductByProductKey(productKey)

                    // The outcome arrives through the unbindState observer registered in inject.
                    deviceDetailVM.unbindDevice(
                        mxProductByProductKey!!.category_id,
                        deviceInfo!!
                    )
                }).setNegativeButton(
                resources.getString(R.string.home_cancel),
                MxBottomDialog.OnClickListener { dialog -> dialog.dismiss() }
            ).create().show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // A grant of the storage permission reopens the confirmation; an interrupted request
            // (no results) does nothing.
            RESULT_PERMISSION -> if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(
                    permissions.getOrNull(0),
                    ignoreCase = true
                )
            ) {
                // Denial while a rationale could still be shown does nothing; only a permanent
                // denial gets the long toast pointing to manual settings.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    unbindDeviceHint()
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]!!)) {
                    // 不在询问被拒绝 需要手动开启
                    Toast.makeText(
                        this,
                        R.string.common_storage,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }


    /**
     * 设置设备信息
     */
    private fun setDeviceData(deviceData: DeviceData) {
        // Title and editable name use the same fallback, for example nickName "" with productName
        // "Lamp" shows "Lamp" in both.
        findViewById<TextView>(R.id.tv_nick_name).text =
            if (deviceData.nickName.isNullOrEmpty()) deviceData.productName else deviceData.nickName

        findViewById<TextView>(R.id.tv_device_id).text = deviceData.deviceName
        findViewById<TextView>(R.id.tv_modify_device_name).text =
            if (deviceData.nickName.isNullOrEmpty()) deviceData.productName else deviceData.nickName
        findViewById<TextView>(R.id.tv_device_model).text = deviceData.productName
        // Glide ties the image load to this activity's lifecycle, and the icon shows categoryImage
        // from the loaded data.
        Glide.with(this).load(deviceData.categoryImage)
            .into(findViewById<ImageView>(R.id.iv_device_icon))
    }

    private fun setJoinTime(otaInfo: OTAData) {
        // Stores the data again, then shows the join-time prefix followed by activeTime formatted
        // as yyyy-MM-dd HH:mm:ss.
        this.otaInfo = otaInfo
        findViewById<TextView>(R.id.tv_device_add_time).text =
            "${getString(R.string.page_device_join_time)}${formatter.format(otaInfo.activeTime)}"
    }

    /**
     * @param otaDeviceInfo 是否需要ota升级
     */
    private fun isNeedUpdateOta(otaDeviceInfo: OTADeviceInfo) {
        // Both versions come from otaFirmwareDTO, but the new-version label uses the newVersion
        // field, not this DTO's version.
        val currentVersion = otaDeviceInfo.otaFirmwareDTO.currentVersion
        val version = otaDeviceInfo.otaFirmwareDTO.version
        needOtaUpgrade = OTAVersionUtil.compare(currentVersion!!, version) > 0
        if (needOtaUpgrade) {
            findViewById<TextView>(R.id.tv_ota_version).text =
                String.format(getString(R.string.page_device_new_version), newVersion)
            findViewById<TextView>(R.id.tv_ota_version).setTextColor(
                ContextCompat.getColor(
                    this@DeviceDetailActivity,
                    R.color.device_color_0079FF
                )
            )
        } else {
            findViewById<TextView>(R.id.tv_ota_version).text =
                String.format(getString(R.string.page_device_up_to_date), currentVersion)
        }
    }

    private fun isNeedUpdateOta(currentVersion: String, newVersion: String) {
        // needOtaUpgrade is true only when OTAVersionUtil.compare returns a positive value; it is
        // then highlighted in blue with the new version, otherwise the current version is shown as
        // up to date.
        needOtaUpgrade = OTAVersionUtil.compare(currentVersion, newVersion) > 0
        if (needOtaUpgrade) {
            findViewById<TextView>(R.id.tv_ota_version).text =
                String.format(getString(R.string.page_device_new_version), newVersion)
            findViewById<TextView>(R.id.tv_ota_version).setTextColor(
                ContextCompat.getColor(
                    this@DeviceDetailActivity,
                    R.color.device_color_0079FF
                )
            )
        } else {
            findViewById<TextView>(R.id.tv_ota_version).text =
                String.format(getString(R.string.page_device_up_to_date), currentVersion)
        }
    }

    //房间切换或退出
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun roomUpdateEvent(event: RoomUpdateEvent) {
        // An event for the current room that no longer lists this device clears the room, both
        // here and in preferences; for example roomId "r1", an event for "r1" without iotId gives
        // the not-set label.
        if (roomId == event.roomId) {
            if (!event.deviceIotIdList.contains(iotId)) {
                roomId = ""
                roomName = ""
                MXPreference.setCurrentRoomId("")
                MXPreference.setCurrentRoomName("")
                setRoomInfo()
            }
        } else {
            // An event for another room that lists this device makes that room current; for
            // example an event for "r2" containing iotId switches the room to "r2".
            if (event.deviceIotIdList.contains(iotId)) {
                roomId = event.roomId
                roomName = event.roomName
                MXPreference.setCurrentRoomId(event.roomId)
                MXPreference.setCurrentRoomName(event.roomName)
                setRoomInfo()
            }
        }
    }

    private fun resetGroupConfigDialog() {
        // The dialog is built once and reused on later clicks; confirming resets the mesh group
        // config for the UUID mapped from iotId and ignores the callback result.
        if (resetGroupConfigDialog == null) {
            resetGroupConfigDialog = MxAlertDialog.Builder(this)
                .setTitle(getString(R.string.device_group_config_clear))
                .setNegativeButton(
                    getString(R.string.component_cancel),
                    MxAlertDialog.OnClickListener { dialog -> dialog.dismiss() }
                )
                .setPositiveButton(
                    getString(R.string.component_ok),
                    MxAlertDialog.OnClickListener { dialog ->
                        dialog.dismiss()
                        val uuidByIotId: String = MXPreference.getUUIDByIotId(iotId)
                        MeshSDK.resetDeviceGroupConfig(uuidByIotId, object : MapCallback() {
                            override fun onResult(result: HashMap<String, Any>) {
                            }
                        })
                    })
                .create()
        }
        resetGroupConfigDialog!!.show()
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult for the storage permission request.
         */
        private const val RESULT_PERMISSION = 3
    }
}
