/*
 * Splits the home tab into a View that the fragment implements and a Presenter that owns the data.
 * The fragment attaches itself, adds the weather, scene and room children, then calls
 * selectHomeQuery; the presenter answers through showHome, showTabs, showNoHomeList and
 * stopRefreshing. The presenter also holds the selected home, the home list, the tabs and the edit
 * state, and serves home edits, scene runs and mesh setup.
 */
package com.belderix.bta.page.device.home

import com.belderix.bta.page.device.home.data.HomeData
import com.belderix.bta.page.device.home.room.HomeRoomContract
import com.belderix.bta.page.device.home.scene.HomeSceneContract
import com.belderix.bta.page.device.home.weather.HomeWeatherContract
import com.belderix.bta.page.device.room.data.RoomData

/** The home tab: the selected home, its tabs (rooms), and the children for weather, scenes and rooms. */
interface UserHomeContract {
    interface View {
        fun stopRefreshing()
        /**
         * UserHomeFragment clears the name, shows the no-home view and empties the tabs.
         */
        fun showNoHomeList()
        /**
         * A null home only clears the name, with no mesh connect.
         */
        fun showHome(home: HomeData?)
        /**
         * A null list empties the bar; the fragment keeps its tab when still listed, else selects
         * all devices.
         */
        fun showTabs(tabs: List<RoomData>?)
    }

    interface Presenter {
        fun initPresenter()
        fun attachView(baseView: View)
        fun detachView()
        fun uninitPresenter()
        /**
         * The fragment calls this on start, on a pull and on each RoomUpdateEvent.
         */
        fun selectHomeQuery()
        fun homeListQuery()
        fun homeselectGet(): HomeData?
        fun homeListGet(): MutableList<HomeData>?
        fun hasUserHomeSelect(): Boolean
        fun homeUpDataForName(homeID: String, name: String)
        fun homeUpDataForLocation(homeId: String, locationId: String)
        fun homeUpDataForAdd(homeId: String, homeName: String)
        fun homeUpDataForDel(homeId: String)
        fun starDeviceFind()
        fun stopDeviceFind()
        fun userHomeChange(homeData: HomeData)
        fun userProfileUpdate(homeId: String)
        fun userHomeSceneListQuery(homeId: String)
        fun userHomeWeatherQuery(locationId: String?)
        fun upDataWeatherLoadStatus(status: Boolean)
        fun upDataSceneLoadStatus(status: Boolean)
        fun upDataHasShareTab(hasSharTab: Boolean)
        fun userHomeRoomListQuery(homeId: String)
        fun upDateRoomLoadStatus(status: Boolean)
        fun addRoomPresenter(presenter: HomeRoomContract.Presenter)
        fun loadTabs(roomList: List<RoomData>?)
        fun tabsGet(): List<RoomData>?
        fun editStateGet(): Boolean
        fun upDataEditState(isEdit: Boolean)
        fun userHasShareDevice()
        /**
         * The fragment passes the scene's id and its index in the scene bar.
         */
        fun checkSceneOffOnine(sceneId: String, position: Int)
        fun userHomeReset()
        fun addScenePresenter(presenter: HomeSceneContract.Presenter)
        fun addWeatherPresenter(presenter: HomeWeatherContract.Presenter)
        fun executeScene(sceneId: String, position: Int)
        fun updateHomeLocation(homeId: String?, locationId: String?, country: String?, province: String?,
                               city: String?, district: String?, address: String?)
        /**
         * The fragment calls this for each new home it shows, and again after a pull.
         */
        fun setNetworkKeyByHomeId(homeId: String)
        fun userHasVirtualBtn(homeId: String)
        fun loadMesh()
    }
}
