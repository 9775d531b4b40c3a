/*
 * showScenes(null) clears the list; the presenter lists scenes by home id, clears them, runs one
 * by id, or checks its devices before running it.
 */
package com.belderix.bta.page.device.home.scene

import com.alibaba.fastjson.JSONArray

/** The scenes of the selected home: list, run, and run only when their devices are online. */
interface HomeSceneContract {
    interface View {
        fun showScenes(scenes: JSONArray?)
    }

    interface Presenter {
        fun homeSceneQuery(homeId: String)
        fun homeSceneReset()
        fun executeScene(sceneId: String, position: Int)
        fun checkSceneOffOnine(sceneId: String, position: Int)
    }
}
