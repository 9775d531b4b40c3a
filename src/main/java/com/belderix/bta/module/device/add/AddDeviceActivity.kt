/*
 * Runs the add-device page on AddDeviceVM. onCreate asks for the supported products once; when
 * they arrive, their LiveData fills the product list and starts the VM's scan through vm.onResume,
 * but only while the page is resumed. Each scan status redraws the found list, narrowed to
 * productKey when one was given, and rearms a SCAN_TIMEOUT timer that offers a new search while
 * nothing matches. onPause cancels the timer and stops the scan, and onResume starts the scan
 * again once products exist.
 */
package com.belderix.bta.module.device.add

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.belderix.bta.BaseActivity
import com.belderix.bta.R
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import org.greenrobot.eventbus.Subscribe
import standin.scanner.ScanCodeActivity

/**
 * Adding a device: the devices found nearby, the supported products and a QR code. Opened from the
 * home tab; with a "productKey" (route page/provision/belderix/mesh, a product picked) it lists only
 * the devices of that product found nearby. Scanning runs while the page is in front; with nothing
 * found for a while, or when the scan fails, it offers a new search.
 */
class AddDeviceActivity : BaseActivity() {
    private lateinit var vm: AddDeviceVM
    private val productKey by lazy { intent.getStringExtra("productKey") }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted on the main looper after a status with no match; each new status removes it first, so
     * it fires only when SCAN_TIMEOUT passes with no further status.
     */
    private val scanTimeout = Runnable { vm.showRetryScanDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device)
        vm = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(AddDeviceVM::class.java)
        findViewById<MxUINavigationBar>(R.id.navigation_bar).run {
            setTitle(R.string.deviceadd_device_add)
            setNavigationBackAction { finish() }
        }
        // With a product already picked, the supported-products box is hidden, so only found
        // devices of that product can be chosen.
        if (productKey != null) {
            findViewById<View>(R.id.add_products_box).visibility = View.GONE
        }
        findViewById<View>(R.id.add_scan).setOnClickListener {
            startActivityForResult(Intent(this, ScanCodeActivity::class.java), REQUEST_SCAN)
        }
        vm.showLoading.observe(this) { if (it) showProgress() else disProgress() }
        vm.supportDeviceDataSuccess.observe(this) { loaded ->
            show(R.id.add_products, vm.supportDeviceList.map { it.name }) { vm.itemClickManual(this, vm.supportDeviceList[it]) }
            // Products that arrive after onResume ran with an empty list would otherwise never
            // start the scan; the resumed check keeps it from starting after onPause stopped it.
            if (loaded && lifecycle.currentState == Lifecycle.State.RESUMED) vm.onResume(this)
        }
        vm.mAutoScanStatus.observe(this) { status ->
            val found = vm.mAutoScanResult.filter { productKey == null || it["pk"] == productKey }
            show(R.id.add_found, found.map { it["productName"].toString() }) { vm.itemClickAuto(this, found[it]) }
            handler.removeCallbacks(scanTimeout)
            // A failed scan offers the new search at once instead of waiting for the timer.
            if (status == AddDeviceVM.SCAN_DEVICE_STATUS_FAILED) {
                vm.showRetryScanDialog(this)
            } else if (found.isEmpty() && lifecycle.currentState == Lifecycle.State.RESUMED) {
                handler.postDelayed(scanTimeout, SCAN_TIMEOUT)
            }
        }
        vm.getSupportDeviceList_2()
    }

    private fun show(listId: Int, rows: List<String>, onClick: (Int) -> Unit) {
        val list = findViewById<ListView>(listId)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        list.setOnItemClickListener { _, _, i, _ -> onClick(i) }
    }

    /** The scan needs the supported products: it starts once they are loaded. */
    override fun onResume() {
        super.onResume()
        if (vm.supportDeviceList.isNotEmpty()) vm.onResume(this)
    }

    override fun onPause() {
        // Removed before the scan stops, so no retry dialog appears for a page that is no longer
        // in front.
        handler.removeCallbacks(scanTimeout)
        vm.stopScanDevice(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result code, including a cancelled scan with null data, goes to the VM to judge.
        if (requestCode == REQUEST_SCAN) vm.onScanResult(this, data)
    }

    /** A device was added: the adding pages close. */
    @Subscribe
    fun onEvent(event: String) {
        // Any other string posted on the bus leaves the page open.
        if (event == "finish_activity") finish()
    }

    companion object {
        private const val REQUEST_SCAN = 1001
        const val SCAN_TIMEOUT = 30_000L
    }
}
