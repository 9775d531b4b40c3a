/*
 * Fetches the rooms, converts them to RoomData and always ends by reporting room load status true.
 */
package com.belderix.bta.page.device.home.room

import com.alibaba.fastjson.JSONObject
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.network.BaseApiClient
import com.belderix.bta.page.device.home.UserHomeContract
import com.belderix.bta.page.device.room.data.RoomData

/** Queries the rooms of a home and hands them to the home presenter as tabs (none on failure). */
class HomeRoomPresenter(private val home: UserHomeContract.Presenter) : HomeRoomContract.Presenter {

    override fun roomListQuery(homeId: String) {
        // Only the first page is requested, at most 50 rooms.
        BaseApiClient.send("/living/home/room/list", "1.0.0", mutableMapOf("homeId" to homeId, "pageNo" to 1, "pageSize" to 50),
            object : ApiDataCallBack<Any?>() {
                override fun onSuccess(data: Any?) {
                    // A reply without a "data" array hands over null, the same as a failure.
                    home.loadTabs((data as JSONObject).getJSONArray("data")?.toJavaList(RoomData::class.java))
                    home.upDateRoomLoadStatus(true)
                }

                override fun onFail(code: Int, msg: String?) {
                    home.loadTabs(null)
                    // True is reported after failure too, so it only means the request has ended.
                    home.upDateRoomLoadStatus(true)
                }
            })
    }
}
