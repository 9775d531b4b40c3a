/*
 * Shared helpers: readers for the found-device map, and runners that move a block onto the main
 * thread or a background pool.
 */
package belderix.sdk.ilop.belderix_component.exts

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

// A found device is a map: "pk", "pid", "productName", "uuid" (mesh) ...; a missing key reads "".

fun getPk(device: HashMap<String, Any>): String = device["pk"]?.toString() ?: ""

fun getPid(device: HashMap<String, Any>): String = device["pid"]?.toString() ?: ""

/**
 * Unlike the other readers, returns null rather than an empty string when the key is missing.
 */
fun getProductName(device: HashMap<String, Any>): String? = device["productName"]?.toString()

fun getUUid(device: HashMap<String, Any>): String = device["uuid"]?.toString() ?: ""

/**
 * One Handler on the main looper, shared by runMain and runDelay.
 */
private val main = Handler(Looper.getMainLooper())
private val pool = Executors.newCachedThreadPool()

/** Runs the block on the main thread, after what is already queued there. */
fun runMain(block: () -> Unit) {
    main.post(block)
}

/** Runs the block on the main thread half a second later. */
fun runDelay(block: () -> Unit) {
    main.postDelayed(block, 500)
}

/**
 * The cached pool reuses idle threads and creates new ones when all are busy, so blocks do not
 * queue behind each other.
 */
fun runDefThreadPool(block: () -> Unit) {
    pool.execute(block)
}
