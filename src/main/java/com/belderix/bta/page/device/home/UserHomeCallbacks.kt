/*
 * Makes the Runnables, logging API callbacks, mesh callbacks and heartbeat action that
 * UserHomePresenter uses. The home-list Runnables reset the shown home or its weather, toast an
 * error, or end the refresh when no home is selected. connectProxyCallback marks a connect pending
 * before handing over a ConnectResultCallback, and the heartbeat action, run per Long tick, posts
 * Offline for each stale device.
 */
package com.belderix.bta.page.device.home

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import com.aliyun.alink.linksdk.tools.ALog
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.page.device.bean.MeshDeviceNodeStatusBean
import org.greenrobot.eventbus.EventBus
import qk.sdk.mesh.meshsdk.callback.MapCallback
import rx.functions.Action1
import java.util.HashMap

// The steps UserHomePresenter hands to the UI thread, the server and the mesh SDK. Those taking the
// list query's callback run in the presenter (their receiver); the callback itself is not used.

private const val TAG = "UserHomePresenter"

/** A device that sent nothing for this long is offline. */
private const val HEART_BEAT_TIMEOUT_MS = 30_000L

/** Shows the home selected from the list. */
internal fun UserHomePresenter.homeListSuccessRunnable(callback: Any) = Runnable { userHomeReset() }

/**
 * Only the weather child is reset, and nothing happens if no weather presenter was added.
 */
internal fun UserHomePresenter.homeListFailWeatherRunnable(callback: Any) = Runnable { homeWeatherPresenter?.homeWeatherReset() }

/** Shows the cached home; weather and scenes are not queried for it, so they stay done. */
internal fun UserHomePresenter.homeListFailReloadRunnable(callback: Any) = Runnable {
    userHomeReset()
    statusToTrue()
}

internal fun UserHomePresenter.homeListFailMessageRunnable(callback: Any, msg: String?) = Runnable {
    ToastUtils.showSingleToast(msg)
    // The done step runs right after the toast, on the same thread.
    homeListFailDoneRunnable(callback).run()
}

/** With no home at all nothing else reports, so refreshing stops here. */
internal fun UserHomePresenter.homeListFailDoneRunnable(callback: Any) = Runnable {
    if (userSelectHome == null) upDataWeatherLoadStatus(true)
}

internal fun updateHomeLocationCallback() = object : ApiDataCallBack<Any?>() {
    override fun onSuccess(data: Any?) = ALog.d(TAG, "home location updated")

    // Failures are only logged; the UI is not told.
    override fun onFail(code: Int, msg: String?) = ALog.d(TAG, "home location update failed: $code $msg")
}

internal fun userProfileUpdateCallback() = object : ApiDataCallBack<Any?>() {
    override fun onSuccess(data: Any?) = ALog.d(TAG, "current home updated")

    override fun onFail(code: Int, msg: String?) = ALog.d(TAG, "current home update failed: $code $msg")
}

/** A connect starts: it is pending until ConnectResultCallback gets its result. */
internal fun connectProxyCallback(): MapCallback {
    // Set before the callback exists, so the flag is already true when the connect is requested.
    UserHomePresenter.IS_IN_CONNECT = true
    return ConnectResultCallback()
}

internal fun subscribeMeshDeviceCallback() = object : MapCallback() {
    override fun onResult(map: HashMap<String, Any>) = UserHomePresenter.parseMeshMessage(map)
}

/** Each device whose last message is older than the timeout goes offline (once). */
internal fun tryStartHeartBeatCheckAction() = Action1<Long> {
    val now = System.currentTimeMillis()
    val beats = DeviceDataCenter.getInstance().deviceHeatBeatMap
    for ((uuid, time) in beats) {
        // 0 marks a device already offline, so it is skipped; with the 30000 ms limit, a last
        // message at now − 31000 is stale and one at now − 29000 is not.
        if (time != 0L && now - time > HEART_BEAT_TIMEOUT_MS) {
            // Reset to 0 so later passes skip it and Offline is posted once; UserHomeFragment
            // shows this 0 as offline.
            beats[uuid] = 0
            EventBus.getDefault().post(MeshDeviceNodeStatusBean(uuid, "Offline", null))
        }
    }
}
