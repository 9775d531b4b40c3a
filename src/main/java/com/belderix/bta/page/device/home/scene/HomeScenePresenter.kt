/*
 * Lists, runs and checks scenes through the IoT API for a weakly held view. checkSceneOffOnine
 * chains into executeScene, so a checked run costs two requests.
 */
package com.belderix.bta.page.device.home.scene

import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.R
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.network.BaseApiClient
import com.belderix.bta.page.device.home.UserHomeContract
import java.lang.ref.WeakReference

/** Scenes through the IoT API; the list reports to the home presenter when done. */
class HomeScenePresenter(view: HomeSceneContract.View, private val home: UserHomeContract.Presenter) :
    HomeSceneContract.Presenter {
    /**
     * Weak, so a pending request does not keep the view alive; answers after it is gone are
     * dropped.
     */
    private val view = WeakReference(view)

    override fun homeSceneQuery(homeId: String) {
        // First page only, at most 20 scenes.
        BaseApiClient.send("/living/scene/query", "1.0.0", mutableMapOf("homeId" to homeId, "pageNo" to 1, "pageSize" to 20),
            object : ApiDataCallBack<Any?>() {
                override fun onSuccess(data: Any?) {
                    view.get()?.showScenes((data as JSONObject).getJSONArray("data"))
                    home.upDataSceneLoadStatus(true)
                }

                override fun onFail(code: Int, msg: String?) {
                    // Failure clears the list and still reports true, as success does.
                    homeSceneReset()
                    home.upDataSceneLoadStatus(true)
                }
            })
    }

    override fun homeSceneReset() {
        view.get()?.showScenes(null)
    }

    override fun executeScene(sceneId: String, position: Int) {
        BaseApiClient.send("/living/scene/fire", "1.0.0", mutableMapOf("sceneId" to sceneId), object : ApiDataCallBack<Any?>() {
            override fun onSuccess(data: Any?) = ToastUtils.showSingleToast(R.string.home_scene_executed)

            override fun onFail(code: Int, msg: String?) = ToastUtils.showSingleToast(msg)
        })
    }

    /** Runs the scene unless one of its devices is offline. */
    override fun checkSceneOffOnine(sceneId: String, position: Int) {
        BaseApiClient.send("/living/scene/get", "1.0.0", mutableMapOf("sceneId" to sceneId), object : ApiDataCallBack<Any?>() {
            override fun onSuccess(data: Any?) {
                // getIntValue gives 0 when "offline" is missing, so such a reply runs the scene;
                // e.g. offline 2 shows the toast and runs nothing.
                if ((data as JSONObject).getIntValue("offline") > 0) {
                    ToastUtils.showSingleToast(R.string.home_scene_device_offline)
                } else {
                    // A second request, with the same sceneId and position.
                    executeScene(sceneId, position)
                }
            }

            override fun onFail(code: Int, msg: String?) = ToastUtils.showSingleToast(msg)
        })
    }
}
