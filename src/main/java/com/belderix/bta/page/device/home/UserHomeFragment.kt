/*
 * Draws the home tab from UserHomePresenter. onViewCreated attaches the view, adds the weather,
 * scene and room children, registers on the EventBus and asks for the selected home; the presenter
 * answers through the View calls. showHome connects the mesh for a new home and stores each
 * device's uuid; showTabs rebuilds the bar and selects a tab, which queries that tab's devices.
 * Rows list a room's groups, then its devices, with live state read from DeviceDataCenter by uuid.
 * selectedTab is shared by the bar and every pending reply, and a reply is dropped once another
 * tab is selected.
 */
package com.belderix.bta.page.device.home

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.BaseFragment
import com.belderix.bta.R
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import com.belderix.bta.data.model.SceneEventMessage
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.event.RoomUpdateEvent
import com.belderix.bta.module.device.add.AddDeviceActivity
import com.belderix.bta.page.device.bean.DeviceStatusForPanelBean
import com.belderix.bta.page.device.bean.MeshDeviceNodeStatusBean
import com.belderix.bta.page.device.home.UserHomePresenter.Companion.ALL_DEVICE_TAB_ROOM_ID
import com.belderix.bta.page.device.home.UserHomePresenter.Companion.SHARE_DEVICE_TAB_ROOM_ID
import com.belderix.bta.page.device.home.UserHomePresenter.Companion.VIRTUAL_BUTTON_TAB_ROOM_ID
import com.belderix.bta.page.device.home.data.HomeData
import com.belderix.bta.page.device.home.device.HomeDeviceModel
import com.belderix.bta.page.device.home.model.HomeManagerModel
import com.belderix.bta.page.device.home.room.HomeRoomPresenter
import com.belderix.bta.page.device.home.scene.HomeSceneContract
import com.belderix.bta.page.device.home.scene.HomeScenePresenter
import com.belderix.bta.page.device.home.virtualbtn.UserHomeVirtualBtnFragment
import com.belderix.bta.page.device.home.weather.HomeWeatherContract
import com.belderix.bta.page.device.home.weather.HomeWeatherPresenter
import com.belderix.bta.page.device.room.data.RoomData
import com.belderix.bta.utils.PluginUnitUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home tab: the selected home with its weather and scenes, its tabs and the devices of the
 * selected tab. Tapping the home's name switches home; pulling down reloads.
 */
class UserHomeFragment : BaseFragment(), UserHomeContract.View, HomeWeatherContract.View, HomeSceneContract.View {
    internal val presenter = UserHomePresenter()
    /**
     * Kept across showTabs calls so a reload stays on the same tab.
     */
    private var selectedTab = ALL_DEVICE_TAB_ROOM_ID
    /** The home the mesh was last connected for. */
    private var meshHomeId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attachView(this)
        presenter.addWeatherPresenter(HomeWeatherPresenter(this, presenter))
        presenter.addScenePresenter(HomeScenePresenter(this, presenter))
        presenter.addRoomPresenter(HomeRoomPresenter(presenter))
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.home_refresh)
        refresh.setOnRefreshListener {
            // Without this reset, showHome would skip setNetworkKeyByHomeId for a home already
            // connected.
            meshHomeId = null
            presenter.selectHomeQuery()
        }
        view.findViewById<View>(R.id.home_name).setOnClickListener { pickHome() }
        // Opened with no productKey, so every supported product and found device is offered.
        view.findViewById<View>(R.id.home_add).setOnClickListener { startActivity(Intent(requireContext(), AddDeviceActivity::class.java)) }
        // Registered here and unregistered in onDestroyView, so handlers only run while a view
        // exists for find.
        EventBus.getDefault().register(this)
        refresh.isRefreshing = true
        presenter.selectHomeQuery()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Null once the view is gone, so a late reply or event draws nothing.
     */
    private fun <T : View> find(id: Int): T? = view?.findViewById(id)

    override fun stopRefreshing() {
        find<SwipeRefreshLayout>(R.id.home_refresh)?.isRefreshing = false
    }

    override fun showNoHomeList() {
        find<TextView>(R.id.home_name)?.text = null
        find<View>(R.id.home_no_home)?.visibility = View.VISIBLE
        // With no home selected, the all-devices tab this selects shows empty rows.
        showTabs(null)
    }

    /**
     * A home shown is the one the mesh connects to (again only for another home or on a pull). The mesh
     * reports by uuid: each device's uuid is kept, then the rows show the states it gives.
     */
    override fun showHome(home: HomeData?) {
        find<TextView>(R.id.home_name)?.text = home?.name
        find<View>(R.id.home_no_home)?.visibility = View.GONE
        if (home == null) return
        if (home.homeId != meshHomeId) {
            // Set before the call, so showing the same home again does not connect again.
            meshHomeId = home.homeId
            presenter.setNetworkKeyByHomeId(home.homeId)
        }
        // Runs on every showHome, so the uuids are refreshed even when the mesh is not
        // reconnected.
        MXIlopHelper.findDeviceUUIDs(object : ApiDataCallBack<List<DeviceIotIdWithUUIDBean>>() {
            override fun onSuccess(data: List<DeviceIotIdWithUUIDBean>?) {
                data?.forEach { MXPreference.setUUIDByIotId(it.iotid, it.uuid) }
                // Redraws the rows as a mesh status event would, so state() reads the new uuids.
                onMeshStatus(null)
            }
        })
    }

    override fun showWeather(weather: MxWeatherBean?) {
        // A null weather clears the text; the format takes the temperature, then weather_text.
        find<TextView>(R.id.home_weather)?.text =
            weather?.let { getString(R.string.home_weather_format, it.temperature, it.weather_text) }
    }

    override fun showScenes(scenes: JSONArray?) {
        val bar = find<LinearLayout>(R.id.home_scenes) ?: return
        // Rebuilt each time; the i given to checkSceneOffOnine is the scene's index in this array,
        // and every element must be a JSONObject.
        bar.removeAllViews()
        scenes?.forEachIndexed { i, scene ->
            bar.addView(label((scene as JSONObject).getString("name")).apply {
                setOnClickListener { presenter.checkSceneOffOnine(scene.getString("sceneId"), i) }
            })
        }
    }

    override fun showTabs(tabs: List<RoomData>?) {
        val bar = find<LinearLayout>(R.id.home_tabs) ?: return
        bar.removeAllViews()
        tabs?.forEach { tab ->
            bar.addView(label(when (tab.roomId) {
                ALL_DEVICE_TAB_ROOM_ID -> getString(R.string.home_tab_all_devices)
                VIRTUAL_BUTTON_TAB_ROOM_ID -> getString(R.string.home_tab_virtual_buttons)
                SHARE_DEVICE_TAB_ROOM_ID -> getString(R.string.home_tab_shared)
                else -> tab.roomName
            }).apply {
                // The tag is what selectTab compares to find the label to highlight.
                tag = tab.roomId
                setOnClickListener { selectTab(tab.roomId) }
            })
        }
        // Keeps the earlier tab while the new list has it, else falls back to all devices; e.g. a
        // reload stays on a room tab, but after that room is deleted all devices is selected.
        // Selecting queries the rows again.
        selectTab(tabs?.firstOrNull { it.roomId == selectedTab }?.roomId ?: ALL_DEVICE_TAB_ROOM_ID)
    }

    private fun label(text: String?) = TextView(requireContext()).apply {
        this.text = text
        // 8 dp in pixels, e.g. 8 × 2.0 = 16 px at density 2.0, truncated by toInt.
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setTextColor(ContextCompat.getColor(context, R.color.text_main))
    }

    /** Virtual buttons, shared devices, or the home's devices (for a room: its groups and devices). */
    private fun selectTab(roomId: String) {
        // Set first, so rows() drops replies still pending for the previous tab.
        selectedTab = roomId
        val bar = find<LinearLayout>(R.id.home_tabs) ?: return
        for (i in 0 until bar.childCount) {
            val tab = bar.getChildAt(i) as TextView
            tab.setTextColor(ContextCompat.getColor(tab.context, if (tab.tag == roomId) R.color.tab_selected else R.color.text_gray))
        }
        val home = presenter.homeselectGet()
        // Virtual buttons need a selected home; without one the device list is shown, empty.
        val virtual = home != null && roomId == VIRTUAL_BUTTON_TAB_ROOM_ID
        find<View>(R.id.home_devices)?.visibility = if (virtual) View.GONE else View.VISIBLE
        find<View>(R.id.home_virtual)?.visibility = if (virtual) View.VISIBLE else View.GONE
        when {
            home == null -> showRows(emptyList())
            // A new fragment replaces the earlier one each time this tab is selected.
            virtual -> childFragmentManager.beginTransaction().replace(R.id.home_virtual, UserHomeVirtualBtnFragment()).commit()
            // Shared devices come from the user device query, not the home's; both ask for page 1
            // of 50.
            roomId == SHARE_DEVICE_TAB_ROOM_ID ->
                HomeDeviceModel.getInstance().userDevcieQuery(null, "SHARED", null, null, null, 1, 50, rows(roomId))
            else -> HomeManagerModel.getInstance().userHomeDeviceQuery(home.homeId, 1, 50, rows(roomId))
        }
    }

    private fun rows(roomId: String) = object : ApiDataCallBack<Any?>() {
        override fun onSuccess(data: Any?) {
            if (roomId != selectedTab) return
            // The reply must be a JSONObject whose data array holds objects.
            var devices = (data as JSONObject).getJSONArray("data").map { it as JSONObject }
            val rows = ArrayList<String>()
            // Room tabs list their groups from DeviceDataCenter first, then only devices with that
            // roomId; the all-devices and shared tabs keep every device.
            if (roomId != ALL_DEVICE_TAB_ROOM_ID && roomId != SHARE_DEVICE_TAB_ROOM_ID) {
                DeviceDataCenter.getInstance().groupHashMap[roomId]?.forEach { rows.add(it.name ?: "") }
                devices = devices.filter { it.getString("roomId") == roomId }
            }
            // The label falls back from nickName to productName to deviceName, e.g. no nickName
            // and productName Plug gives Plug.
            devices.mapTo(rows) { it.getString("nickName") ?: it.getString("productName") ?: it.getString("deviceName") }
            // devices is passed as well so showRows can tell the device rows from the group rows.
            showRows(rows, devices)
        }

        override fun onFail(code: Int, msg: String?) {
            // A failed query of the current tab shows an empty list.
            if (roomId == selectedTab) showRows(emptyList())
        }
    }

    /** The devices are the last rows, each with its live state under its name; one opens its panel. */
    private fun showRows(rows: List<String>, devices: List<JSONObject> = emptyList()) {
        val list = find<ListView>(R.id.home_devices) ?: return
        list.adapter = object : ArrayAdapter<String>(list.context, android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = super.getView(position, convertView, parent).apply {
                // Devices are the last devices.size rows, so row p is device p − rows.size +
                // devices.size; e.g. with 2 groups and 3 devices, row 3 is device 1, while row 1
                // gives −1, so no device and no state.
                findViewById<TextView>(android.R.id.text2).text = devices.getOrNull(position - rows.size + devices.size)?.let { state(it.getString("iotId")) }
            }
        }
        // Same mapping: tapping a group row opens nothing.
        list.setOnItemClickListener { _, _, i, _ -> devices.getOrNull(i - rows.size + devices.size)?.let { openPanel(it) } }
    }

    /** Offline once the presenter marked it so, else its switch ("0100") when the mesh reported it. */
    private fun state(iotId: String): String? {
        // States are kept by uuid, so the link saved in showHome or during provisioning ties the
        // row to them.
        val uuid = MXPreference.getUUIDByIotId(iotId)
        val center = DeviceDataCenter.getInstance()
        // The switch text is read as hex: 0100 is 256, shown as on; 0 or 0000 is off; with no
        // switch reported the state is blank.
        return when {
            // 0 is what the heartbeat check writes for a stale device, so offline wins over any
            // switch state.
            center.deviceHeatBeatMap[uuid] == 0L -> getString(R.string.home_device_offline)
            else -> center.deviceSwitchMap[uuid]?.let { getString(if (it.toIntOrNull(16) == 0) R.string.home_device_off else R.string.home_device_on) }
        }
    }

    /** The detail page reads the device's room from the preferences. */
    private fun openPanel(device: JSONObject) {
        val iotId = device.getString("iotId")
        MXPreference.setCurrentRoomId(device.getString("roomId"))
        MXPreference.setCurrentRoomName(device.getString("roomName"))
        // getIntValue gives 0 for a missing status, so only 1 reads as Online.
        val status = device.getIntValue("status")
        val extras = Bundle().apply {
            // owned is passed as panel_owner, 0 when missing.
            putInt("panel_owner", device.getIntValue("owned"))
            putSerializable("panel_status", DeviceStatusForPanelBean(iotId, status, if (status == 1) "Online" else "Offline"))
        }
        PluginUnitUtils.OpenDevicePanel(requireActivity(), iotId, "link://router/" + device.getString("productKey"), -1, extras, null)
    }

    private fun pickHome() {
        // No dialog opens until the presenter has a home list.
        val homes = presenter.homeListGet() ?: return
        AlertDialog.Builder(requireContext()).setTitle(R.string.home_switch_home)
            .setItems(homes.map { it.name }.toTypedArray()) { _, i -> presenter.userHomeChange(homes[i]) }
            .show()
    }

    /** A device left, changed room or was shared or renamed: query the home again (tabs and devices). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomUpdate(event: RoomUpdateEvent) = presenter.selectHomeQuery()

    /** A mesh device's state changed: draw the rows again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeshStatus(event: MeshDeviceNodeStatusBean?) {
        (find<ListView>(R.id.home_devices)?.adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
    }

    /** A device was added: list the tab again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceAdded(event: RefreshMyDeviceEvent) = selectTab(selectedTab)

    /** Scenes changed (or the home did): list them again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSceneEvent(event: SceneEventMessage) {
        // Other event types are ignored, and nothing is queried without a selected home.
        if (event.type == "update") presenter.homeselectGet()?.let { presenter.userHomeSceneListQuery(it.homeId) }
    }
}
