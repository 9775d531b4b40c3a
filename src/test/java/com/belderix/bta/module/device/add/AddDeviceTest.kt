/*
 * Tests the add-device page and defines helpers that the mesh provisioning tests also import. The
 * helpers stage the radio world: MeshHelper.NEARBY holds what the scan can find, and bluetooth()
 * switches the shadow adapter. They also read list rows by their text and follow the intent one
 * page starts into the next page. openAddDevice signs in through the home tab and waits for both
 * the home's mesh key and the product list before it returns. The tests cover the product list,
 * the nearby scan tied to the page's pause and resume, the search dialog, QR codes and the
 * experience flow.
 */
package com.belderix.bta.module.device.add

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference
import com.alibaba.fastjson.JSONObject
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.R
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.page.device.home.panel.BelderixPanelActivity
import com.belderix.bta.page.device.home.panel.openHome
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qk.sdk.mesh.meshsdk.MeshHelper
import standin.scanner.ScanCodeActivity
import java.time.Duration

/**
 * The uuid that nearLight advertises. The provisioning tests check it against the bound device and
 * the home's mesh rule.
 */
const val LIGHT = "0000380846500009"

/** Nothing nearby, no mesh network yet, Bluetooth on. */
fun radioReset() {
    MeshHelper.NEARBY.clear()
    MeshHelper.deleteCurrentMeshNetwork(null)
    bluetooth(true)
}

fun bluetooth(on: Boolean) {
    // Bluetooth is switched on the application's adapter through its Robolectric shadow, so every
    // page sees the same state.
    val manager = AApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    shadowOf(manager.adapter).setEnabled(on)
}

/** A mesh light waiting to be added, and a gateway advertising over BLE. */
fun nearLight() = MeshHelper.NEARBY.add(hashMapOf("uuid" to LIGHT, "productKey" to "pkLight01", "deviceName" to "light-09"))

/**
 * The gateway is seen by mac and carries its product id, while the light is seen by uuid.
 */
fun nearGateway() = MeshHelper.NEARBY.add(hashMapOf("mac" to "AA:BB:CC:00:00:01", "productKey" to "pkGateway01", "productId" to "3808467", "deviceName" to "gw-01"))

fun rows(page: Activity, id: Int): List<String> {
    // Rows are the adapter items as strings. The result is empty until the list has an adapter.
    val adapter = page.findViewById<ListView>(id).adapter ?: return emptyList()
    return (0 until adapter.count).map { adapter.getItem(it).toString() }
}

fun tap(page: Activity, id: Int, row: String) {
    // A row is found by its text, and the click passes that index as both position and id.
    val i = rows(page, id).indexOf(row)
    page.findViewById<ListView>(id).performItemClick(null, i, i.toLong())
}

/** The page the app opened next from this one. */
fun <T : Activity> CloudTest.next(from: Activity, page: Class<T>): ActivityController<T> {
    var intent: Intent? = null
    // Polls the shadow of from until it has started an activity, so launches made after cloud
    // calls or timers are still caught.
    idleUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
    // An explicit intent gives its class name directly. An implicit one is resolved through the
    // package manager, so either kind must name the expected page.
    assertEquals(page.name, intent!!.component?.className ?: from.packageManager.resolveActivity(intent!!, 0)?.activityInfo?.name)
    // The new page is built from the very intent that was started, so the extras it reads are the
    // ones the caller sent.
    return Robolectric.buildActivity(page, intent).setup()
}

/** Signed in, the home tab loaded (with its mesh key), then its add action. */
fun CloudTest.openAddDevice(home: HomeActivity = openHome()): ActivityController<AddDeviceActivity> {
    // Waits for h2001's stored net key before tapping add, so the add page opens with the mesh key
    // already in place.
    idleUntil { MXPreference.getNetKeyByHome("h2001").isNotEmpty() }
    home.getTab(HomeActivity.TAB_HOME).requireView().findViewById<View>(R.id.home_add).performClick()
    val add = next(home, AddDeviceActivity::class.java)
    // Returns only once the product list has rows, so callers can tap products at once.
    idleUntil { rows(add.get(), R.id.add_products).isNotEmpty() }
    return add
}

@RunWith(RobolectricTestRunner::class)
class AddDeviceTest : CloudTest() {
    /**
     * A getter, so each use reads the shadow of the current main looper.
     */
    private val main get() = shadowOf(Looper.getMainLooper())

    @Before
    fun radio() = radioReset()

    /** The QR code in front of the camera, read by the scanner page. */
    private fun scan(add: AddDeviceActivity, code: String) {
        // The scanner page returns whatever code is set here as the read result.
        ScanCodeActivity.inView = code
        add.findViewById<View>(R.id.add_scan).performClick()
        // The page asks for the scan with startActivityForResult. That request is built into a
        // real scanner page, and its result is then handed back to the add page.
        val request = shadowOf(add).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScanCodeActivity::class.java, request.intent).setup().get()
        shadowOf(add).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        // Drops the scanner launch from the started-activity queue, so a later next() sees only
        // what the page started after the result.
        shadowOf(add).nextStartedActivity
    }

    /** The dialog that offers a new search (not the loading one). */
    private fun searchDialog() = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it !is ProgressDialog && it.isShowing } as AlertDialog?

    @Test
    fun theProductsThatCanBeAddedLoadOnce() {
        val add = openAddDevice()
        // Three products come from the cloud, in this order.
        assertEquals(listOf("Mesh light", "Mesh socket", "Gateway"), rows(add.get(), R.id.add_products))
        // Pausing and resuming must not load the list again and append duplicates. After the cloud
        // goes idle the count is still 3.
        add.pause().resume()
        idleUntil { cloud.inFlight.get() == 0 }
        assertEquals(3, rows(add.get(), R.id.add_products).size)
    }

    @Test
    fun devicesNearbyShowWhileThePageIsInFrontAndASearchIsOfferedWhenNoneIsFound() {
        nearLight()
        nearGateway()
        // A device whose uuid matches no product is scanned but never listed, so only two names
        // show.
        MeshHelper.NEARBY.add(hashMapOf("uuid" to "0000999999900001"))
        val add = openAddDevice()
        idleUntil { rows(add.get(), R.id.add_found).toSet() == setOf("Mesh light", "Gateway") }

        // Pausing stops the scan and empties the found list.
        add.pause()
        main.idle()
        assertFalse(MeshHelper.isScanning())
        assertEquals(emptyList<String>(), rows(add.get(), R.id.add_found))

        MeshHelper.NEARBY.clear()
        add.resume()
        main.idle()
        // Resumed with nothing nearby, there is still no dialog one second (1000 ms) before
        // SCAN_TIMEOUT. The dialog appears only once the full timeout has passed.
        main.idleFor(Duration.ofMillis(AddDeviceActivity.SCAN_TIMEOUT - 1000))
        assertNull(searchDialog())
        main.idleFor(Duration.ofSeconds(1))
        val dialog = searchDialog()!!
        assertEquals("No device found", shadowOf(dialog).title)
        nearLight()
        // The dialog's positive button starts a new scan, which now finds the light added just
        // before.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { rows(add.get(), R.id.add_found) == listOf("Mesh light") }
    }

    @Test
    fun withBluetoothOffTheSearchFailsAndCancelClosesThePage() {
        bluetooth(false)
        val add = openAddDevice()
        idleUntil { searchDialog() != null }
        // Turned, the page offers the search on a dialog of its own.
        add.recreate()
        // Recreating replaces the activity, so the test waits again for the dialog that the new
        // instance shows.
        idleUntil { searchDialog() != null }
        // The negative button on the failed search closes the add page.
        searchDialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        main.idle()
        assertTrue(add.get().isFinishing)
    }

    @Test
    fun aProductNewSinceSignInOpensNothing() {
        val home = openHome()
        // Waits until the product config has been loaded after sign in. The product added next is
        // therefore one the app did not load.
        idleUntil { ProductConfig.getMxProductByProductKey("pkLight01") != null }
        cloud.products.add(JSONObject.parseObject("""{"product_key": "pkNew01", "product_name": "New light",
            "product_id": "3808470", "category_id": 1, "share_type": 0, "product_type": 1, "net_type": "mesh"}"""))
        val add = openAddDevice(home).get()
        // Tapping the unknown product makes cloud calls, but even after they finish and the looper
        // idles, no page is started.
        tap(add, R.id.add_products, "New light")
        idleUntil { cloud.inFlight.get() == 0 }
        main.idle()
        assertNull(shadowOf(add).nextStartedActivity)
    }

    @Test
    fun aFoundMeshGatewayTakesTheGatewayFlow() {
        cloud.products.add(JSONObject.parseObject("""{"product_key": "pkMeshGw01", "product_name": "Mesh gateway",
            "product_id": "3808469", "category_id": 1, "share_type": 0, "product_type": 3, "net_type": "wifi_mesh"}"""))
        MeshHelper.NEARBY.add(hashMapOf("uuid" to "0000380846900001"))
        val add = openAddDevice().get()
        // Waits for both the found row and the product info stored by product id, since the tap
        // needs that info to pick the flow.
        idleUntil { rows(add, R.id.add_found) == listOf("Mesh gateway") && MxConfigPreference.getProductInfoByProductId("3808469") != null }
        tap(add, R.id.add_found, "Mesh gateway")
        // A found mesh gateway opens the gateway provisioning page with its product key, not the
        // mesh page.
        assertEquals("pkMeshGw01", next(add, ProvisionActivity::class.java).intent.getStringExtra("productKey"))
    }

    @Test
    fun aCodeOfAKnownProductStartsItsFlowAndOtherCodesSaySo() {
        val add = openAddDevice().get()
        scan(add, "https://qr.example.com/add?pk=pkGateway01")
        // A code with a known pk opens provisioning for that product.
        assertEquals("pkGateway01", next(add, ProvisionActivity::class.java).intent.getStringExtra("productKey"))

        scan(add, "https://qr.example.com/add?pk=pkUnknown")
        // An unknown pk shows the cloud's message, once the lookup answers.
        idleUntil { ShadowToast.getTextOfLatestToast() == "no such product" }
        scan(add, "abc")
        main.idle()
        assertEquals("Cannot identify this QR code", ShadowToast.getTextOfLatestToast())
        // The toast is reset so the next assertion cannot pass on the toast left by "abc".
        ShadowToast.reset()
        scan(add, "mailto:x")
        main.idle()
        assertEquals("Cannot identify this QR code", ShadowToast.getTextOfLatestToast())
        // None of the failed codes started a page.
        assertNull(shadowOf(add).nextStartedActivity)
    }

    @Test
    fun anExperienceCodeBindsTheVirtualDeviceOpensItsPanelAndClosesThePage() {
        val add = openAddDevice().get()
        val connectivity = add.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network the experience code is refused at once with a toast, and no cloud
        // call is made. The network is put back right after.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        scan(add, "https://qr.example.com/try?pk=pkVirtual01&experience_pk=1")
        assertEquals("The network is not available", ShadowToast.getTextOfLatestToast())
        shadowOf(connectivity).setActiveNetworkInfo(network)

        scan(add, "https://qr.example.com/try?pk=pkVirtual01&experience_pk=1")
        val panel = next(add, BelderixPanelActivity::class.java).intent
        val device = cloud.devices.single { it.productKey == "pkVirtual01" }
        // The panel opens for the new virtual device, and the cloud binds that device to home
        // h2001 and user u1001.
        assertEquals(listOf(device.iotId, "h2001", "u1001"), listOf(panel.getStringExtra("panel_iotid"), device.homeId, device.owner))
        // The add page closes only after one second of main-looper time has passed.
        main.idleFor(Duration.ofSeconds(1))
        assertTrue(add.isFinishing)
    }
}
