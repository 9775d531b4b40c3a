/*
 * Shared helpers for page tests, plus tests of the device panel. The top-level extension functions
 * open the home tab signed in, tap a device row the way the app does to get the panel, and call
 * the panel page's DSBridge methods. DeviceDetailTest uses them too. The tests check the WebView
 * setup, back navigation through page history, the bridge answers for network, device, GATT, phone
 * and close, and that a panel intent without a device id is rejected.
 */
package com.belderix.bta.page.device.home.panel

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.HomeActivity
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.page.device.R
import com.belderix.bta.utils.LanguageUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qk.sdk.mesh.meshsdk.mesh.BleMeshManager
import wendu.dsbridge.DWebView

/** Signed in, the home tab. */
fun CloudTest.openHome(): HomeActivity {
    // Signs in first, so the home it builds loads that account's devices.
    signIn()
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

/** A tap on the device's row of the home tab: the panel as the app opens it. */
fun CloudTest.openPanel(row: String = "Living room light", home: HomeActivity = openHome(), extras: Intent.() -> Unit = {}): BelderixPanelActivity {
    // index gives -1 while the adapter is null or the row is absent. Waiting until it is
    // non-negative, and until the pkLight01 product config is loaded, means the click lands on a
    // loaded row.
    val list = home.getTab(HomeActivity.TAB_HOME).requireView().findViewById<ListView>(com.belderix.bta.R.id.home_devices)
    val index = { list.adapter?.let { a -> (0 until a.count).indexOfFirst { a.getItem(it) == row } } ?: -1 }
    idleUntil { index() >= 0 && ProductConfig.getMxProductByProductKey("pkLight01") != null }
    list.performItemClick(null, index(), 0)
    var panel: Intent? = null
    // The started intent may appear only after the click's async work, so it is polled. extras
    // edits it before the panel is built, for example to add a MAC.
    idleUntil { panel = shadowOf(home).nextStartedActivity; panel != null }
    return Robolectric.buildActivity(BelderixPanelActivity::class.java, panel!!.apply(extras)).setup().get()
}

/** The page calls method through DSBridge; returns the JavaScript that answered it. */
fun BelderixPanelActivity.page(method: String, data: Any? = null): String? {
    // Builds the bridge argument with the data and the callback stub "cb". org.json's put with a
    // null value removes the key, so calls without data send no data field.
    val web = findViewById<DWebView>(R.id.panel_webview)
    (shadowOf(web).getJavascriptInterface("_dsbridge") as DWebView.Bridge)
        .call(method, JSONObject().put("data", data).put("_dscbstub", "cb").toString())
    // For a method that answers synchronously, this is its callback script, such as
    // window.cb({...}). For async methods it may still be an earlier script, so callers poll.
    return shadowOf(web).lastEvaluatedJavascript
}

@RunWith(RobolectricTestRunner::class)
class BelderixPanelTest : CloudTest() {

    @Test
    fun aDeviceRowOpensItsPanelPageAndBackWalksThePageHistory() {
        val panel = openPanel()
        val web = panel.findViewById<DWebView>(R.id.panel_webview)
        // The panel URL is the cloud base plus panel/<productKey>/index.html.
        assertEquals(cloud.url() + "panel/pkLight01/index.html", shadowOf(web).lastLoadedUrl)
        assertEquals("belderix app/com.belderix.bta productType/1lang/" + LanguageUtils.GetSysLanguage(), web.settings.userAgentString)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals(WebSettings.LOAD_NO_CACHE, web.settings.cacheMode)
        // A local panel file may be loaded; its script reaches no other file or origin, and a secure page runs no insecure script.
        assertEquals(listOf(true, false, false), web.settings.run { listOf(allowFileAccess, allowFileAccessFromFileURLs, allowUniversalAccessFromFileURLs) })
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.settings.mixedContentMode)
        val progress = panel.findViewById<ProgressBar>(R.id.progress_webpayer)
        // Progress 40 sets the bar to 40; 100 hides it.
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(40, progress.progress)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)

        // The page goes on to a second page, as the WebView records it.
        shadowOf(web).pushEntryToHistory(web.url)
        shadowOf(web).pushEntryToHistory(cloud.url() + "panel/pkLight01/timer.html")
        panel.onBackPressed()
        assertEquals(cloud.url() + "panel/pkLight01/index.html", web.url)
        assertTrue(!panel.isFinishing)
        panel.onBackPressed()
        assertTrue(panel.isFinishing)
    }

    @Test
    fun thePageReachesTheNetworkTheDeviceTheBleDeviceThePhoneAndClosesItself() {
        val mac = "AA:BB:CC:DD:EE:01"
        val written = ArrayList<ByteArray>()
        // The MAC maps to the list that records each write the panel makes to that nearby device.
        BleMeshManager.NEARBY[mac] = written
        val panel = openPanel(extras = { putExtra("panel_product_mac", mac) })

        // network.getStatus answers at once, and its callback is deleted after use.
        assertEquals("""window.cb({"status":"true","type":"WIFI"});delete window.cb;""", panel.page("network.getStatus"))
        val device = answer(panel.page("device.getDeviceInfo"))
        assertEquals(listOf(1, "pkLight01", 1), listOf(device.get("owner"), device.get("productKey"), device.get("status")))
        // setProperties reaches the cloud asynchronously; getProperties then answers later with a
        // data object.
        panel.page("device.setProperties", JSONObject("""{"items":{"powerstate":1}}"""))
        idleUntil { cloud.devices[0].props["powerstate"] == 1 }
        panel.page("device.getProperties")
        idleUntil { answer(shadowOf(panel.findViewById<DWebView>(R.id.panel_webview)).lastEvaluatedJavascript).has("data") }
        assertEquals(1, answer(shadowOf(panel.findViewById<DWebView>(R.id.panel_webview)).lastEvaluatedJavascript)
            .getJSONObject("data").get("powerstate"))

        // The GATT calls answer with codes 1, 2 and 3. writeData echoes the JSON as a string and
        // makes exactly one write.
        assertEquals("""window.cb({"code":1,"data":"$mac"});""", panel.page("gatt.connectDevice"))
        assertEquals("""window.cb({"code":2,"data":"{\"on\":1}"});""", panel.page("gatt.writeData", JSONObject("""{"data":{"on":1}}""")))
        assertEquals("""{"on":1}""", String(written.single()))
        assertEquals("""window.cb({"code":3,"data":"disconnected"});""", panel.page("gatt.disconnectGatt"))

        // callPhone first asks for CALL_PHONE. Only after the grant does it show a sheet with the
        // number and Cancel, and tapping the number starts ACTION_CALL.
        panel.page("page.callPhone", "10086")
        val request = shadowOf(panel).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        shadowOf(AApplication.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE)
        panel.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Every TextView in the sheet is collected in view order, so the list must be exactly the
        // number row and Cancel.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup
        val rows = ArrayList<TextView>().also { collect(sheet, it) }
        assertEquals(listOf("10086", "Cancel"), rows.map { it.text.toString() })
        rows[0].performClick()
        val call = shadowOf(panel).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:10086", call.dataString)

        panel.page("page.close")
        assertTrue(panel.isFinishing)
    }

    @Test
    fun aPanelWithoutItsDeviceIsRefused() {
        // The intent has a product key and URL but no iotId, so setup throws before the page
        // loads.
        val intent = Intent().putExtra("panel_product_key", "pkLight01").putExtra("panel_url", "/sdcard/panel/index.html")
        val e = assertThrows(IllegalArgumentException::class.java) {
            Robolectric.buildActivity(BelderixPanelActivity::class.java, intent).setup()
        }
        assertEquals("iotId must not be empty", e.message)
    }

    /** What the page's callback got. */
    private fun answer(js: String?) = JSONObject(js!!.substringAfter("window.cb(").substringBefore(");"))

    /**
     * Depth first in child order, so the rows come out in the order they are laid out.
     */
    private fun collect(view: View, into: MutableList<TextView>) {
        if (view is TextView) into.add(view)
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), into) }
    }
}
