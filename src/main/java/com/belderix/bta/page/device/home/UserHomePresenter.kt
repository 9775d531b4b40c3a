/*
 * Coordinates the home screen. It loads the user's homes, picks the current one and starts the
 * weather, scene and room sub-presenters, whose three completion flags decide when the view's
 * refresh indicator stops. Room loading runs as a chain: virtual buttons first, then shared
 * devices, then device groups into DeviceDataCenter, and only then the room presenter's
 * roomListQuery, so the tab flags used by loadTabs are set before rooms are requested. The
 * selected home and home list are cached for the logged-in OpenAccount user, and that cache is the
 * fallback when the list request fails. The companion object holds process-wide mesh state: the
 * IS_IN_CONNECT guard, the status subscription and a five-second heartbeat timer started by
 * subscribeMeshDevice and stopped by detachView.
 */
package com.belderix.bta.page.device.home

import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.openaccount.OpenAccountSDK
import com.alibaba.sdk.android.openaccount.OpenAccountService
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType
import com.aliyun.alink.linksdk.tools.ALog
import com.aliyun.alink.linksdk.tools.ThreadTools
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.google.gson.Gson
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.component.find.DeviceFindBusiness
import com.belderix.bta.data.model.SceneEventMessage
import com.belderix.bta.event.MeshMessageEvent
import com.belderix.bta.page.device.bean.MeshDeviceNodeStatusBean
import com.belderix.bta.page.device.home.data.HomeData
import com.belderix.bta.page.device.home.device.HomeDeviceModel
import com.belderix.bta.page.device.home.model.HomeManagerModel
import com.belderix.bta.page.device.home.room.HomeRoomContract
import com.belderix.bta.page.device.home.scene.HomeSceneContract
import com.belderix.bta.page.device.home.weather.HomeWeatherContract
import com.belderix.bta.page.device.room.data.RoomData
import com.belderix.bta.utils.BreezeHelper
import com.belderix.bta.utils.LocationUtil
import com.belderix.bta.utils.SpUtil

import java.lang.ref.WeakReference
import java.util.EnumSet
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.GetMeshNetKey
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK

import org.greenrobot.eventbus.EventBus

import qk.sdk.mesh.meshsdk.callback.MapCallback

import rx.Subscription
import rx.schedulers.Schedulers

class UserHomePresenter : UserHomeContract.Presenter {
    /**
     * The view is held weakly so the presenter does not keep a detached view alive, and view calls
     * check get() for null before use.
     */
    private var view: WeakReference<UserHomeContract.View>? = null

    /**
     * Together with sceneLoadOver and roomLoadOver, this decides when stopViewRefreshing hides the
     * indicator. Each flag is set by its sub-presenter's upData... callback and cleared when a new
     * load starts.
     */
    private var weatherLoadOver = false
    private var sceneLoadOver = false
    private var roomLoadOver = false

    /**
     * The home whose data is shown. It is chosen in homeListQuery and replaced by userHomeChange,
     * and while it is null, homeselectGet reads the per-user cache instead.
     */
    internal var userSelectHome: HomeData? = null
    private var userHomeList: MutableList<HomeData>? = null
    private var homeRoomPresenter: HomeRoomContract.Presenter? = null
    internal var homeWeatherPresenter: HomeWeatherContract.Presenter? = null
    internal var homeScenePresenter: HomeSceneContract.Presenter? = null
    private var mDeviceFindBusiness: DeviceFindBusiness? = null
    private var mIsEdit = false
    /**
     * Decides whether loadTabs adds the shared-device tab. It is set by userHasShareDevice or by
     * upDataHasShareTab.
     */
    private var existedSharedDevices = false
    /**
     * Rebuilt on every loadTabs call. The synthetic tabs come first, followed by the real rooms.
     */
    private var tabList: MutableList<RoomData>? = null
    /**
     * Decides whether loadTabs adds the virtual-button tab. It is set by userHasVirtualBtn from
     * the server reply or, on unexpected codes, from a stored preference.
     */
    private var existedVirtualBtns = false

    override fun initPresenter() {
    }

    override fun attachView(baseView: UserHomeContract.View) {
        view = WeakReference(baseView)
    }

    /**
     * Besides clearing the weak reference, this stops the shared heartbeat timer, which lives in
     * the companion and would otherwise keep ticking for every presenter.
     */
    override fun detachView() {
        if (view != null && view!!.get() != null)
            view!!.clear()
        if (subscribeCallBack != null)
            subscribeCallBack = null

        stopHeartBeatCheck()
    }

    override fun uninitPresenter() {

    }


    /**
     * The load flags are cleared before reloading, so the refresh indicator stays until weather,
     * scenes and rooms all report again.
     */
    override fun selectHomeQuery() {
        statusReset()
        homeListQuery()
    }

    private fun statusReset() {
        weatherLoadOver = false
        sceneLoadOver = false
        roomLoadOver = false
    }

    /**
     * Used when there is nothing to load, so no flag is left waiting and the indicator can stop.
     */
    internal fun statusToTrue() {
        weatherLoadOver = true
        sceneLoadOver = true
        roomLoadOver = true
    }

    /**
     * Parses the response's data array into HomeData and selects the first home flagged current,
     * or the first home if none is flagged. It then caches the selection and the list for the
     * logged-in user and starts the weather, scene and room loads. For example, with homes A, B
     * (current) and C, B is selected; with no flag set, A is selected. A null response goes to
     * onFail with code 0.
     */
    override fun homeListQuery() {
        HomeManagerModel.getInstance().getHomeListData(object : ApiDataCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                if (data != null) {
                    val jsonObject = data as JSONObject
                    val dataList = jsonObject["data"]
                    val homeBeanList = JSON.parseArray(dataList.toString(), HomeData::class.java)

                    if (homeBeanList != null && homeBeanList.size > 0) {
                        // 赋值
                        var hasCurrentSelectHome = false
                        for (homeBean in homeBeanList) {
                            if (homeBean.isCurrentHome) {
                                userSelectHome = homeBean
                                hasCurrentSelectHome = true
                                break
                            }
                        }
                        if (!hasCurrentSelectHome) {
                            userSelectHome = homeBeanList[0]
                        }
                        userHomeList = homeBeanList

                        // 保存用户选中的home 以及所有的家
                        //IOP服务是否已经登录
                        if (HttpHelper.isLogin() && OpenAccountSDK.getService(OpenAccountService::class.java) != null
                            && OpenAccountSDK.getService(OpenAccountService::class.java).session != null) {
                            HomeCachImp.getHomeCachImp().saveOrUpDataUserSelectHome(
                                OpenAccountSDK.getService(OpenAccountService::class.java).session.userId, userSelectHome)
                            HomeCachImp.getHomeCachImp().saveOrUpDataUserHomeList(
                                OpenAccountSDK.getService(OpenAccountService::class.java).session.userId, userHomeList)
                        }

                        //刷新数据
                        ThreadTools.runOnUiThread(homeListSuccessRunnable(this))

                        //查询数据
                        userSelectHome?.let {
                            // 赋值后调用
                            userHomeWeatherQuery(it.locationId)
                            userHomeSceneListQuery(it.homeId)
                            userHomeRoomListQuery(it.homeId)
                        }
                    } else {
                        ALog.d(TAG, "无家列表")

                        // An empty home list marks every load as done, then tells the view there
                        // is no home.
                        statusToTrue()

                        if (view != null && view!!.get() != null) {
                            view!!.get()!!.stopRefreshing()
                            view!!.get()!!.showNoHomeList()
                        }
                    }
                } else {
                    ALog.d(TAG, "无家列表 data=null")
                    onFail(0, null)
                }
            }

            // If a home is already selected, its three loads are retried. Otherwise the flags are
            // forced done, weather and scenes are reset, and the logged-in user's cached selection
            // is restored if one exists. Code 0, which includes a null success response, goes to
            // homeListFailDoneRunnable; any other code passes msg through
            // homeListFailMessageRunnable.
            override fun onFail(code: Int, msg: String?) {
                if (userSelectHome != null) {
                    userHomeWeatherQuery(userSelectHome!!.locationId)
                    userHomeSceneListQuery(userSelectHome!!.homeId)
                    userHomeRoomListQuery(userSelectHome!!.homeId)
                } else {
                    statusToTrue()

                    if (homeWeatherPresenter != null) {
                        ThreadTools.runOnUiThread(homeListFailWeatherRunnable(this))
                    }

                    if (homeScenePresenter != null) {
                        homeScenePresenter!!.homeSceneReset()
                    }

                    //重新加载本地缓存home
                    //IOP服务是否已经登录
                    if (HttpHelper.isLogin() && OpenAccountSDK.getService(OpenAccountService::class.java) != null
                        && OpenAccountSDK.getService(OpenAccountService::class.java).session != null) {

                        val cacheHome = HomeCachImp.getHomeCachImp().userSelectHomeGet(
                            OpenAccountSDK.getService(OpenAccountService::class.java).session!!.userId)
                        if (cacheHome != null) {
                            userSelectHome = cacheHome
                            if (view != null && view!!.get() != null) {
                                ThreadTools.runOnUiThread(homeListFailReloadRunnable(this))
                            }
                        }
                    }
                    // Reached only when no home was selected before the failure. A restored cached
                    // home starts only the room chain here, not the weather or scene loads.
                    if (userSelectHome != null) {
                        userHasVirtualBtn(userSelectHome!!.homeId)
                    }
                }

                if (code != 0) {
                    if (view != null && view!!.get() != null) {
                        ThreadTools.runOnUiThread(homeListFailMessageRunnable(this, msg))
                    }
                } else {
                    if (view != null && view!!.get() != null) {
                        ThreadTools.runOnUiThread(homeListFailDoneRunnable(this))
                    }
                }
            }
        })
    }

    /**
     * Falls back to the cached selection for the logged-in user without storing it in
     * userSelectHome. It returns null when nothing is selected and no session exists.
     */
    override fun homeselectGet(): HomeData? {
        if (userSelectHome == null) {
            //IOP服务是否已经登录
            if (HttpHelper.isLogin() && OpenAccountSDK.getService(OpenAccountService::class.java) != null
                && OpenAccountSDK.getService(OpenAccountService::class.java).session != null) {
                return HomeCachImp.getHomeCachImp().userSelectHomeGet(
                    OpenAccountSDK.getService(OpenAccountService::class.java).session!!.userId)
            }
        }
        return userSelectHome
    }

    override fun homeListGet(): MutableList<HomeData>? {
        return userHomeList
    }

    /**
     * A home picked as the list's first entry because none was flagged stays unflagged, so this
     * returns false for it until userHomeChange runs.
     */
    override fun hasUserHomeSelect(): Boolean {
        return userSelectHome != null && userSelectHome!!.isCurrentHome
    }

    /**
     * Renames the matching list entry in place and redraws the view only when it is the selected
     * home. A null list or an unknown id is ignored.
     */
    override fun homeUpDataForName(homeID: String, name: String) {
        if (userHomeList != null) {
            val homeItem = userHomeList!!.find { it.homeId == homeID } ?: return
            homeItem.name = name

            if (homeID == userSelectHome?.homeId) {
                userSelectHome = homeItem
                view?.get()?.showHome(userSelectHome)
            }
        }
    }

    /**
     * Updates the entry's location in place, and only re-queries weather when the entry is the
     * selected home.
     */
    override fun homeUpDataForLocation(homeId: String, locationId: String) {
        if (userHomeList != null) {
            val homeItem = userHomeList!!.find { it.homeId == homeId } ?: return
            homeItem.locationId = locationId

            if (homeId == userSelectHome?.homeId) {
                userSelectHome = homeItem

                homeWeatherPresenter?.homeWeatherQuery(homeItem.locationId)
            }
        }
    }

    /**
     * The new home carries only an id and a name. It becomes the selected home at once through
     * userHomeChange, which also flags it current and unflags every other entry.
     */
    override fun homeUpDataForAdd(homeId: String, homeName: String) {
        if (userHomeList == null) {
            userHomeList = ArrayList()
        }
        val homeData = HomeData()
        homeData.homeId = homeId
        homeData.name = homeName
        userHomeList!!.add(homeData)

        userHomeChange(homeData)
    }

    /**
     * Removes the first entry with this id. If that entry was the selected home, the first
     * remaining entry is selected through userHomeChange.
     */
    override fun homeUpDataForDel(homeId: String) {
        val iterator = userHomeList!!.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.homeId == homeId) {
                iterator.remove()
                break
            }
        }
        if (userSelectHome!!.homeId == homeId) {
            userSelectHome = userHomeList!![0]

            userHomeChange(userSelectHome!!)
        }
    }

    /**
     * Asks for cloud, soft-AP, locally online and BLE enrollee devices. Nothing happens while
     * mDeviceFindBusiness is null.
     */
    override fun starDeviceFind() {

        val deviceType: EnumSet<DiscoveryType> = EnumSet.of(
            DiscoveryType.CLOUD_ENROLLEE_DEVICE,
            DiscoveryType.SOFT_AP_DEVICE,
            DiscoveryType.LOCAL_ONLINE_DEVICE,
            DiscoveryType.BLE_ENROLLEE_DEVICE)
        mDeviceFindBusiness?.startOtherDeviceScan(AApplication.getInstance(), deviceType)
    }

    override fun stopDeviceFind() {
        mDeviceFindBusiness?.stopScan(AApplication.getInstance())
    }

    /**
     * When homeID is in the list, exactly one entry ends up flagged. An id that is not in the list
     * clears every flag.
     */
    private fun homeListCurrentHomeReset(homeID: String) {
        if (userHomeList != null && userHomeList!!.size > 0) {
            for (homeItem in userHomeList!!) {
                // The home whose id is homeID is flagged current. All others are cleared.
                homeItem.isCurrentHome = homeItem.homeId == homeID
            }
        }
    }

    /**
     * The order matters. List flags and the selection are updated and cached first, then the load
     * flags are cleared and the weather and scene pickers reset, and only then are profile,
     * weather, scenes and rooms reloaded for the new home.
     */
    override fun userHomeChange(homeData: HomeData) {
        //更新列表中的Blean
        homeListCurrentHomeReset(homeData.homeId)

        //赋值
        userSelectHome = homeData

        //保持
        //IOP服务是否已经登录
        if (HttpHelper.isLogin() && OpenAccountSDK.getService(OpenAccountService::class.java) != null
            && OpenAccountSDK.getService(OpenAccountService::class.java).session != null) {
            HomeCachImp.getHomeCachImp().saveOrUpDataUserSelectHome(
                OpenAccountSDK.getService(OpenAccountService::class.java).session.userId, userSelectHome)
        }

        statusReset()

        //选择器复位
        userHomeReset()

        //后台 查询
        userSelectHome?.let {
            userProfileUpdate(it.homeId)
            userHomeWeatherQuery(it.locationId)
            // Scenes are refreshed through an EventBus message here, not through homeSceneQuery.
            sendUpDateScene()
            userHomeRoomListQuery(it.homeId)
        }
    }

    /**
     * render scene page
     */
    private fun sendUpDateScene() {
        // Subscribers receive type "update" with a null subType.
        val message = SceneEventMessage()
        message.type = "update"
        message.message = "edit scene"
        message.subType = null
        EventBus.getDefault().post(message)
    }

    override fun userProfileUpdate(homeId: String) {
        HomeManagerModel.getInstance().userProfileUpdate(homeId, userProfileUpdateCallback())
    }

    override fun userHomeSceneListQuery(homeId: String) {
        if (homeScenePresenter != null) {
            homeScenePresenter!!.homeSceneQuery(homeId)
        }
    }

    override fun userHomeWeatherQuery(locationId: String?) {
        homeWeatherPresenter?.homeWeatherQuery(locationId)
    }

    /**
     * Each status update rechecks all three flags, so the indicator stops on whichever load
     * finishes last.
     */
    override fun upDataWeatherLoadStatus(status: Boolean) {
        weatherLoadOver = status
        ALog.d(TAG, "weatherLoadOver=$weatherLoadOver")
        stopViewRefreshing()
    }

    override fun upDataSceneLoadStatus(status: Boolean) {
        sceneLoadOver = status
        ALog.d(TAG, "upDataSceneLoadStatus=$sceneLoadOver")
        stopViewRefreshing()
    }

    override fun upDataHasShareTab(hasSharTab: Boolean) {
        existedSharedDevices = hasSharTab
    }

    /**
     * Rooms are not queried directly. This starts the chain of virtual buttons, then shared
     * devices, then groups, and finally roomListQuery.
     */
    override fun userHomeRoomListQuery(homeId: String) {
        userHasVirtualBtn(homeId)
    }

    override fun upDateRoomLoadStatus(status: Boolean) {
        roomLoadOver = status
        ALog.d(TAG, "upDateRoomLoadStatus=$roomLoadOver")
        stopViewRefreshing()
    }

    override fun addRoomPresenter(presenter: HomeRoomContract.Presenter) {
        this.homeRoomPresenter = presenter
    }

    /**
     * Builds the tabs in a fixed order: the all-devices tab, then the virtual-button and
     * shared-device tabs if their flags are set, then the rooms. For example, with virtual buttons
     * present, no shared devices and rooms R1 and R2, the tabs are ALL, VIRTUAL, R1, R2. A null or
     * empty room list leaves only the synthetic tabs.
     */
    override fun loadTabs(roomList: List<RoomData>?) {
        if (tabList == null) {
            tabList = ArrayList()
        }
        else if (tabList!!.size >= 0) {
            tabList!!.clear()
        }

        // Synthetic tabs carry only a room id, which is one of the companion constants.
        tabList!!.add(buildTabRoom(ALL_DEVICE_TAB_ROOM_ID))
        if (this.existedVirtualBtns) {
            tabList?.add(buildTabRoom(VIRTUAL_BUTTON_TAB_ROOM_ID))
        }
        if (this.existedSharedDevices) {
            tabList?.add(buildTabRoom(SHARE_DEVICE_TAB_ROOM_ID))
        }
        roomList?.run {
            if (this.isNotEmpty()) {
                tabList?.addAll(this)
            }
        }
        view?.let {
            if (it.get() != null) {
                view?.get()?.showTabs(tabList)
            }
        }
    }

    override fun tabsGet(): List<RoomData>? {
        return tabList
    }

    override fun editStateGet(): Boolean {
        return mIsEdit
    }

    override fun upDataEditState(isEdit: Boolean) {
        mIsEdit = isEdit
    }

    /**
     * Queries with the "SHARED" argument only to learn whether shared devices exist. The flag is
     * true only when total is above zero and the data array is non-empty. A null response counts
     * as a failure, and either way loadGroups runs next.
     */
    override fun userHasShareDevice() {
        HomeDeviceModel.getInstance()
            .userDevcieQuery(
                null,
                "SHARED",
                null,
                null,
                null,
                1,
                1,
                object : ApiDataCallBack<Any>() {
                    override fun onSuccess(data: Any?) {
                        if (data != null) {
                            val jsonObject = data as JSONObject
                            val total = jsonObject.getInteger("total")
                            val dataList = jsonObject.getJSONArray("data")
                            existedSharedDevices =
                                total > 0 && dataList != null && dataList.size > 0
                            loadGroups()
                        } else {
                            this.onFail(0, "")
                        }
                    }

                    override fun onFail(code: Int, msg: String) {
                        existedSharedDevices = false
                        loadGroups()
                    }
                })
    }

    /**
     * The three group tables are cleared before the request, so they stay empty if it fails. Each
     * group's node iotids are collected; master nodes (is_master 1) get the group's id, name and
     * room copied onto them and are keyed by iotid; and groups are bucketed by room id. Rooms are
     * queried for the selected home on success and on failure alike.
     */
    private fun loadGroups() {

        DeviceDataCenter.getInstance().groupNodeIotIdList.clear()
        DeviceDataCenter.getInstance().groupMasterNodeHashMap.clear()
        DeviceDataCenter.getInstance().groupHashMap.clear()

        MXIlopHelper.findDeviceGroups(MXPreference.getCurrentHomeId(), object : ApiDataCallBack<List<MxDeviceGroup>?>() {
            override fun onSuccess(data: List<MxDeviceGroup>?) {
                data?.forEach {
                    it.nodes.forEach { node: MxGroupNode ->

                        DeviceDataCenter.getInstance().groupNodeIotIdList.add(node.iotid)

                        if (node.is_master() == 1) {
                            node.groupId = it.group_id
                            node.groupName = it.name
                            node.groupRoomId = it.roomid
                            node.groupRoomName = it.room_name
                            DeviceDataCenter.getInstance().groupMasterNodeHashMap[node.iotid] =
                                node
                        }
                    }

                    // A group without a room id is rewritten to "defaultRoom" both on the group
                    // and as the map key, so a later lookup by the group's own roomid finds the
                    // same bucket.
                    val roomId = if (it.roomid.isNullOrEmpty()) {
                        it.roomid = "defaultRoom"
                        "defaultRoom"
                    } else it.roomid!!
                    if (DeviceDataCenter.getInstance().groupHashMap.containsKey(roomId)) {
                        DeviceDataCenter.getInstance().groupHashMap[roomId]!!.add(it)
                    } else {
                        val temp = ArrayList<MxDeviceGroup>()
                        temp.add(it)
                        DeviceDataCenter.getInstance().groupHashMap[roomId] = temp
                    }
                }

                userSelectHome?.run {
                    homeRoomPresenter?.roomListQuery(homeId)
                }
            }

            override fun onFail(code: Int, msg: String?) {
                userSelectHome?.run {
                    homeRoomPresenter?.roomListQuery(homeId)
                }
            }
        })
    }

    override fun checkSceneOffOnine(sceneId: String, position: Int) {
        if (homeScenePresenter == null) return
        homeScenePresenter?.checkSceneOffOnine(sceneId, position)
    }

    /**
     * The indicator stops only once all three flags are true, and the flags are not reset here.
     */
    private fun stopViewRefreshing() {
        if (weatherLoadOver && sceneLoadOver && roomLoadOver) {
            if (view != null && view!!.get() != null) {
                view?.get()?.stopRefreshing()
            }
        }
    }

    /**
     * Only attached sub-presenters are reset, and only their flags are cleared; roomLoadOver is
     * left as it is. The view then shows the selected home.
     */
    override fun userHomeReset() {

        // 位置、天气
        if (homeWeatherPresenter != null) {
            homeWeatherPresenter?.homeWeatherReset()
            weatherLoadOver = false
        }

        // 场景
        if (homeScenePresenter != null) {
            homeScenePresenter?.homeSceneReset()
            sceneLoadOver = false
        }

        if (view != null && view!!.get() != null) {
            view?.get()?.showHome(userSelectHome)
        }
    }

    override fun addScenePresenter(presenter: HomeSceneContract.Presenter) {
        this.homeScenePresenter = presenter
    }

    override fun addWeatherPresenter(presenter: HomeWeatherContract.Presenter) {
        this.homeWeatherPresenter = presenter
    }

    override fun executeScene(sceneId: String, position: Int) {
        homeScenePresenter?.executeScene(sceneId, position)
    }

    /**
     * The local location and the weather query change first, and only for the selected home. The
     * server update is sent for any homeId.
     */
    override fun updateHomeLocation(
        homeId: String?,
        locationId: String?,
        country: String?,
        province: String?,
        city: String?,
        district: String?,
        address: String?
    ) {
        if (userSelectHome != null && userSelectHome?.homeId == homeId) {
            userSelectHome?.locationId = locationId
            weatherLoadOver = false
            homeWeatherPresenter?.homeWeatherQuery(locationId)
        }
        HomeManagerModel.getInstance().updateHomeLocation(homeId,
            locationId,
            country,
            province,
            city,
            district,
            address,
            updateHomeLocationCallback())
    }

    private fun buildTabRoom(roomID: String): RoomData {
        val tabRoom = RoomData()
        tabRoom.roomId = roomID
        return tabRoom
    }

    /**
     * Uses the network key stored for this home if there is one. Otherwise it fetches the key from
     * the server and creates it in the mesh SDK; only when that creation returns true is an
     * application key created from the upper-cased key string. The mesh is then reloaded with the
     * key. A reply without data leads to no reload.
     */
    override fun setNetworkKeyByHomeId(homeId: String) {
        val netKey = MXPreference.getNetKeyByHome(homeId)
        if (netKey.isEmpty()) {
            Log.d(TAG, "===>-mesh-appkey 本地SP没有homeID:$homeId,对应的netKey")
            val api = HttpHelper.getService()
            api?.getMeshNetwork(homeId)?.compose(SchedulerUtils.ioToMain())?.subscribe(object:
                BaseObserver<MXBaseBean<GetMeshNetKey>>(){
                override fun onFinish(t: MXBaseBean<GetMeshNetKey>) {
                    super.onFinish(t)
                    val netKeyBean = t.data
                    netKeyBean?.let {

                        if (MeshSDK.createNetworkKey(netKeyBean.network_key)) {
                            MeshSDK.createApplicationKey(netKeyBean.network_key.toUpperCase())
                            Log.d(TAG, "===>-mesh-appkey 创建新的netkey,以及对应的appKey")

                        } else {
                            Log.d(TAG, "===>-mesh-appkey 数据库中已找到networkKey，不创建appkey了")

                        }
                        reloadMesh(homeId, netKeyBean.network_key)
                    }
                }
            })
        }
        else {
            reloadMesh(homeId, MXPreference.getNetKeyByHome(homeId))
        }
    }

    /**
     * Scanning and any connection are stopped and IS_IN_CONNECT is cleared first, so the connect
     * attempt started by loadMesh is not skipped by the in-progress guard. Storing the key against
     * the home lets the next setNetworkKeyByHomeId skip the server.
     */
    private fun reloadMesh(homeId: String, networkKey: String) {
        MeshSDK.stopScan()
        MeshSDK.disConnect()
        IS_IN_CONNECT = false
        MeshSDK.setCurrentNetworkKey(networkKey)
        MXPreference.setNetKeyBindHome(homeId, networkKey)
        loadMesh()
    }

    /**
     * Code 0 replaces the virtual-button table with the returned list and sets the flag, even when
     * the list is empty. Code 10404 clears the flag. Any other code reads a preference keyed
     * userId|current home id|homeVirtual, which uses MXPreference.getCurrentHomeId rather than
     * homeId, and treats a non-empty value as true; with no session, the flag is left unchanged.
     * The shared-device check runs after every branch.
     */
    override fun userHasVirtualBtn(homeId: String) {
        HttpHelper.getService()?.getVirtualBtns(homeId)?.compose(SchedulerUtils.ioToMain())?.subscribe(object :
            BaseObserver<MXBaseListBean<VirtualBtnBean>>() {
            override fun onFinish(t: MXBaseListBean<VirtualBtnBean>) {
                super.onFinish(t)
                if (t.code == 0) {
                    DeviceDataCenter.getInstance().virtualBtnMapHashMap.clear()
                    t.data?.list?.let {
                        it.forEach { btn ->
                            DeviceDataCenter.getInstance().virtualBtnMapHashMap[btn.vid] = btn
                        }
                    }
                    existedVirtualBtns = true
                } else if (t.code == 10404) {
                    existedVirtualBtns = false
                } else {
                    if (OpenAccountSDK.getService(OpenAccountService::class.java) != null
                        && OpenAccountSDK.getService(OpenAccountService::class.java).session != null) {
                        val userId = OpenAccountSDK.getService(OpenAccountService::class.java).session.userId
                        val virtualBtnRet = SpUtil.getForceString(AApplication.getInstance(),
                            userId + "|" + MXPreference.getCurrentHomeId() + "|homeVirtual")
                        existedVirtualBtns = virtualBtnRet?.isNotEmpty()?: false
                    }
                }
                userHasShareDevice()
            }
        })
    }

    override fun loadMesh(){

        connctDeviceAndGetStatus()

    }


    companion object {
        private const val TAG = "UserHomePresenter"
        const val SHARE_DEVICE_TAB_ROOM_ID = "SHARE_DEVICE_TAB_ROOM_ID"
        const val ALL_DEVICE_TAB_ROOM_ID = "ALL_DEVICE_TAB_ROOM_ID"
        const val VIRTUAL_BUTTON_TAB_ROOM_ID = "VIRTUAL_BUTTON_TAB_ROOM_ID"

        private var subscribeCallBack: MapCallback? = null

        var locationUtil: LocationUtil = LocationUtil()
        /**
         * A process-wide guard read by connctDeviceAndGetStatus. It is set false by
         * ConnectResultCallback on any result or error, and by reloadMesh.
         */
        @JvmField
        var IS_IN_CONNECT = false


        /**
         * Returns early, in this order, when location is off or not permitted, when BreezeHelper
         * reports it is not enabled, or when IS_IN_CONNECT is set. Otherwise, for a logged-in
         * user, it starts the proxy check, whose result goes to connectProxyCallback().
         */
        @JvmStatic
        fun connctDeviceAndGetStatus() {
            if(!locationUtil.isLocationEnabled(AApplication.getInstance()) ||
                !locationUtil.hasLocationPermission(AApplication.getInstance())) {
                Log.d(TAG, "===>-发现定位服务未打开,停止去连接")
                return
            }
            if (!BreezeHelper.getInstance().breezrIsEnable()) {
                Log.d(TAG, "===>-发现蓝牙不可用,停止去连接")
                return
            }

            if (IS_IN_CONNECT) {
                Log.d(TAG, "===>-发现正在连接，这次连接请求搁置")
                return
            }

            //callBack会回调连接结果，比如连接失败，连接成功
            if (HttpHelper.isLogin()) {
                MeshSDK.isConnectedToProxy(connectProxyCallback())
            }
        }


        /**
         * The heartbeat timer is started even when the SDK subscription already exists, so a timer
         * stopped by detachView runs again. The subscription itself is requested only while
         * isSubscribeDeviceStatusSuccess is false.
         */
        @JvmStatic
        fun subscribeMeshDevice(){
            tryStartHeartBeatCheck()
            Log.d(TAG, "===>-mesh- 开始 mesh订阅")

            if(MeshSDK.isSubscribeDeviceStatusSuccess)
            {
                Log.e(TAG, "===>-mesh-已经mesh订阅，无需重复订阅")
                return
            }

            MeshSDK.subscribeDeviceStatus(subscribeMeshDeviceCallback())
        }

        /**
         * Zeroes every heartbeat timestamp and posts Offline for each uuid. parseMeshMessage sets
         * a device's time back to the present on its next message.
         */
        @JvmStatic
        fun notifyAllDeviceOffline() {
            for (key in DeviceDataCenter.getInstance().deviceHeatBeatMap.keys()) {
                DeviceDataCenter.getInstance().deviceHeatBeatMap[key] = 0
                EventBus.getDefault().post(MeshDeviceNodeStatusBean(key, "Offline", null))
            }
        }

        /**
         * Messages without a uuid are dropped. Otherwise the heartbeat time is refreshed, and the
         * "0100" value, if present, is stored as the switch state. An Online status carrying that
         * value, or null, is then posted, and the whole map is posted sticky as JSON so late
         * EventBus subscribers still receive the last message.
         */
        internal fun parseMeshMessage(messageMap: HashMap<String, Any>) {
            val uuid = messageMap["uuid"] as String?
            if (uuid != null) {
                DeviceDataCenter.getInstance().deviceHeatBeatMap[uuid] = System.currentTimeMillis()
                var isOn: String? = null
                if (messageMap.containsKey("0100")) {
                    isOn = messageMap["0100"] as String?
                    DeviceDataCenter.getInstance().deviceSwitchMap[uuid] = isOn!!
                }
                EventBus.getDefault()
                    .post(MeshDeviceNodeStatusBean(uuid, "Online", isOn))
                EventBus.getDefault().postSticky(MeshMessageEvent(uuid, Gson().toJson(messageMap)))
            }

        }

        /**
         * Shared by all presenters; a non-null value means the timer is running.
         */
        private var mHeatBeatSubscription: Subscription? = null

        //停止心跳检测的定时器
        fun stopHeartBeatCheck() {
            if (mHeatBeatSubscription != null) {
                mHeatBeatSubscription!!.unsubscribe()
            }
            mHeatBeatSubscription = null
        }


        //心跳检测，定期把状态置为超时,定时器五秒检查一次
        private fun tryStartHeartBeatCheck() {
            // A second start while the timer runs is ignored, so repeated subscribeMeshDevice
            // calls never stack timers.
            if (mHeatBeatSubscription != null) {
                return
            }

            // The first tick fires at once rather than after five seconds, and ticks run on the
            // computation scheduler, not the UI thread.
            mHeatBeatSubscription = rx.Observable.interval(0, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe(tryStartHeartBeatCheckAction())
        }

    }

}
