/*
 * Robolectric tests of the device detail page, reached the way a user reaches it: home tab, then
 * the device row, then its panel, then the panel's page.openDeviceDetail bridge call. Each test
 * first edits the test cloud's devices, products or mesh state, then opens the pages and waits
 * with idleUntil, because the detail page fills its rows asynchronously. openDetail stores the
 * home and panel activities in fields. Later steps read those fields to check the home list and
 * whether the panel finishes, so openDetail (or openHome and openPanel directly) must run before
 * they are used.
 */
package com.belderix.bta.page.device.home.detail.view

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.PatternMatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.home.panel.BelderixPanelActivity
import com.belderix.bta.page.device.home.panel.openHome
import com.belderix.bta.page.device.home.panel.openPanel
import com.belderix.bta.page.device.home.panel.page
import com.belderix.bta.page.mine.feedback.MineFeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.mesh.MeshNetwork
import standin.cloud.Device
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class DeviceDetailTest : CloudTest() {
    /**
     * Application used for the package manager, clipboard and permission grants, so what the pages
     * register or start can be looked up from the tests.
     */
    private val app = AApplication.getInstance()

    /**
     * Set by openDetail or directly by a test. detailFromPanel needs panel, and the rename and
     * unbind checks read the device list of home.
     */
    private lateinit var home: HomeActivity
    private lateinit var panel: BelderixPanelActivity

    /** Launcher to the device's row, its panel, and the detail page the panel opens. */
    private fun openDetail(row: String = "Living room light"): DeviceDetailActivity {
        home = openHome()
        panel = openPanel(row, home)
        return detailFromPanel()
    }

    /**
     * Needs panel to be set. It sends the bridge call, takes the intent the panel started, and
     * builds the detail page from that exact intent. It then waits for both the nickname and the
     * OTA row, which load separately, so callers can assert on them at once.
     */
    private fun detailFromPanel(): DeviceDetailActivity {
        panel.page("page.openDeviceDetail")
        // nextStartedActivity consumes the intent. A second detail page is only possible after
        // another page.openDeviceDetail call, which is why the offline case calls detailFromPanel
        // again.
        val detail = Robolectric.buildActivity(DeviceDetailActivity::class.java, shadowOf(panel).nextStartedActivity).setup().get()
        idleUntil { text(detail, R.id.tv_nick_name).isNotEmpty() && text(detail, R.id.tv_ota_version).isNotEmpty() }
        return detail
    }

    private fun text(a: DeviceDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun click(a: DeviceDetailActivity, id: Int) = a.findViewById<View>(id).performClick()

    /** A page of this app answers the route (the pages the routes lead to are other areas'). */
    private fun route(path: String) {
        // The activity name is made up from the path; it exists only so an intent for this route
        // resolves when the detail page starts it.
        val page = ComponentName(app, "route$path")
        shadowOf(app.packageManager).addActivityIfNotPresent(page)
        // Matches only VIEW intents with the https scheme, the app package as authority and
        // exactly this path (PATTERN_LITERAL). /page/ota resolves, but /page/ota/x would not.
        shadowOf(app.packageManager).addIntentFilterForActivity(page, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
            addDataAuthority("com.belderix.bta", null)
            addDataPath(path, PatternMatcher.PATTERN_LITERAL)
        })
    }

    /** The latest toast's text (blankj toasts carry it in their own view). */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    /**
     * Walks the latest dialog's view tree depth first and keeps every TextView whose text equals
     * the argument exactly. single() throws on zero or several matches, so finding a row also
     * asserts that it is unique.
     */
    private fun sheetRow(text: String): View {
        val found = ArrayList<TextView>()
        fun collect(v: View) {
            if (v is TextView && v.text.toString() == text) found.add(v)
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        return found.single()
    }

    @Test
    fun detailShowsTheDeviceAndItsOwnerRenamesCopiesAndGivesFeedback() {
        // Giving the first device this room id is what makes the room row read "Living room"
        // below.
        cloud.devices[0].roomId = "r5001"
        val d = openDetail()
        assertEquals("Living room light", text(d, R.id.tv_nick_name))
        assertEquals("light-01", text(d, R.id.tv_device_id))
        assertEquals("Mesh light", text(d, R.id.tv_device_model))
        // The add time fills in after the rows that detailFromPanel waits for, so it needs its own
        // wait.
        idleUntil { text(d, R.id.tv_device_add_time).isNotEmpty() }
        // The expected text uses the same pattern and the JVM default time zone, applied to the
        // cloud's bind time.
        assertEquals("Added " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cloud.devices[0].bindTime), text(d, R.id.tv_device_add_time))
        assertEquals("Living room", text(d, R.id.tv_room_location))
        assertEquals("New version 1.1.0", text(d, R.id.tv_ota_version))
        // A mesh light (category 1001...) has the group rows.
        assertEquals("No group", text(d, R.id.tv_group))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.cl_clear_config).visibility)

        click(d, R.id.cl_modify_nick_name)
        // The rename dialog's custom view is the EditText itself, so setting its text is the new
        // name the positive button sends.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText("Hall light")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { text(d, R.id.tv_nick_name) == "Hall light" }
        assertEquals("Hall light", cloud.devices[0].nickName)
        // The rename must also reach the home tab's list, which is still alive behind the panel.
        val list = home.getTab(HomeActivity.TAB_HOME).requireView().findViewById<ListView>(com.belderix.bta.R.id.home_devices)
        idleUntil { (0 until list.adapter.count).any { list.adapter.getItem(it) == "Hall light" } }

        // Tapping the device id row copies it to the clipboard and then shows a toast, which may
        // come later.
        click(d, R.id.cl_device_id)
        assertEquals("light-01", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        idleUntil { toast() == "Copied" }
        click(d, R.id.cl_feedback)
        // Resolving the started intent through the package manager checks where it leads, whatever
        // form the intent takes.
        val feedback = app.packageManager.resolveActivity(shadowOf(d).nextStartedActivity, 0)!!.activityInfo
        assertEquals(MineFeedbackActivity::class.java.name, feedback.name)
    }

    @Test
    fun shareAndUpgradeFollowTheProductAndTheDeviceState() {
        // Both routes are registered before the page opens, so its share and upgrade intents
        // resolve.
        route("/page/share/adduser")
        route("/page/ota")
        val d = openDetail()
        click(d, R.id.cl_share)
        val share = shadowOf(d).nextStartedActivity
        assertEquals("/page/share/adduser", share.data!!.path)
        assertEquals("iot3001", share.getStringExtra("iotId"))

        click(d, R.id.cl_ota_update)
        val ota = shadowOf(d).nextStartedActivity
        assertEquals("/page/ota", ota.data!!.path)
        // Each extra name maps in order to the expected value, so one assertion covers all four.
        assertEquals(listOf("iot3001", "light-01", "mesh", "Mesh light"),
            listOf("iotId", "deviceName", "netType", "productName").map { ota.getStringExtra(it) })

        // Status 3 on the cloud record, then a new detail page from the same panel, so the page
        // loads the changed status.
        cloud.devices[0].status = 3
        val offline = detailFromPanel()
        click(offline, R.id.cl_ota_update)
        assertEquals("当前设备离线,暂时无法升级。", toast())
        // The tap gave only the toast; no upgrade page was started.
        assertNull(shadowOf(offline).nextStartedActivity)
    }

    @Test
    fun aSocketCanNotBeSharedHasNoGroupsAndIsUpToDate() {
        // A socket row hides the group and clear-config rows. Its firmware equals the product's
        // latest, so the version row shows the up-to-date text.
        val d = openDetail("Desk socket")
        assertEquals(View.GONE, d.findViewById<View>(R.id.cl_groups).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.cl_clear_config).visibility)
        assertEquals("已是最新(1.0.0)", text(d, R.id.tv_ota_version))
        click(d, R.id.cl_ota_update)
        assertEquals("The firmware is up to date", toast())
        click(d, R.id.cl_share)
        // The share refusal arrives asynchronously, unlike the firmware toast just before it.
        idleUntil { toast() == app.getString(R.string.device_not_share) }
        assertNull(shadowOf(d).nextStartedActivity)
    }

    @Test
    fun unbindAsksForStorageConfirmsAndTheDeviceLeavesTheHome() {
        val d = openDetail()
        click(d, R.id.btn_unbind)
        // The unbind tap asks only for storage access before anything else.
        val request = shadowOf(d).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // A result with empty arrays, as from an interrupted request, must be survived. Only the
        // denied result that follows shows the settings toast.
        d.onRequestPermissionsResult(request.requestCode, arrayOf(), intArrayOf())
        d.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Please allow storage access in the settings", toast())

        // The shadow grant makes later permission checks pass; the granted result then opens the
        // confirmation sheet.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        d.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        sheetRow("Remove this device?")
        sheetRow("Confirm").performClick()
        // Unbinding closes both the detail page and its panel but leaves home open, and removes
        // the device from the cloud.
        idleUntil { d.isFinishing && panel.isFinishing }
        assertFalse(home.isFinishing)
        assertTrue(cloud.devices.none { it.iotId == "iot3001" })
        val list = home.getTab(HomeActivity.TAB_HOME).requireView().findViewById<ListView>(com.belderix.bta.R.id.home_devices)
        // The home list drops to the one remaining device.
        idleUntil { list.adapter.count == 1 }
        assertEquals("Desk socket", list.adapter.getItem(0))
    }

    @Test
    fun aNonOwnerTapDoesNothingAndVersionsCompareAsNumbers() {
        // Latest 1.10.0 against the device's 1.9.0. Compared as text, "1.9.0" sorts after "1.10.0"
        // because '9' > '1'. Compared number by number, 10 > 9, so the row must offer the new
        // version.
        cloud.product("pkLight01")!!["firmware_version"] = "1.10.0"
        // The signed-in account u1001 appears only in the users list, and the other account field
        // holds u1002.
        cloud.devices.add(Device("iot3009", "pkLight01", "light-09", "Friend light", "h2001", "u1002", version = "1.9.0",
            users = mutableListOf("u1001")))
        val d = openDetail("Friend light")
        assertEquals("New version 1.10.0", text(d, R.id.tv_ota_version))
        // Every owner-only row is tapped. None may open a dialog, show a toast or start a page.
        listOf(R.id.cl_modify_nick_name, R.id.cl_share, R.id.cl_ota_update, R.id.cl_clear_config).forEach { click(d, it) }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(toast())
        assertNull(shadowOf(d).nextStartedActivity)
    }

    @Test
    fun anUnknownVersionIsAskedOfTheMeshDeviceAndTheGroupConfigIsCleared() {
        val light = "0000380846500001"
        // Starts from no mesh network and no connection, then places one provisioned, in-range
        // node that reports version 1.0.5 and belongs to group C001.
        MeshHelper.deleteCurrentMeshNetwork(null)
        MeshHelper.disConnect()
        MeshHelper.setNodeInRange(light, true)
        MeshHelper.requireMeshNetwork().nodes.add(MeshNetwork.ProvisionedMeshNode(light, 2))
        MeshHelper.setNodeState(light, "version", "1.0.5")
        MeshHelper.getNodeGroups(light).add("C001")
        // The location grant and an enabled Bluetooth adapter come before home opens, and the next
        // wait checks that home connects to a proxy.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        // With no version in the cloud, the detail page has to ask the mesh node for it.
        cloud.devices[0].version = null
        home = openHome()
        idleUntil { MeshHelper.isConnectedToProxy() }
        // The iotId-to-node mapping is stored before the panel opens, so the detail page can find
        // the node.
        MXPreference.setUUIDByIotId("iot3001", light)
        panel = openPanel(home = home)
        val d = detailFromPanel()
        assertEquals("New version 1.1.0", text(d, R.id.tv_ota_version))
        // The version the node reports is written back to the cloud record.
        idleUntil { cloud.devices[0].version == "1.0.5" }

        click(d, R.id.cl_clear_config)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { MeshHelper.getNodeGroups(light).isEmpty() }
    }
}
