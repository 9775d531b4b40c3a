/*
 * One eagerly built instance, reached through getInstance, gives every page the same maps for the
 * current home.
 */
package belderix.sdk.ilop.belderix_component.ilop.bean

import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Device data of the current home shared by the pages: groups (by room and by master node), virtual
 * buttons, and the mesh heartbeat time and switch state of each device uuid.
 */
class DeviceDataCenter private constructor() {
    /**
     * Copy-on-write list, so iterating while another thread adds ids sees a fixed snapshot.
     */
    val groupNodeIotIdList: MutableList<String> = CopyOnWriteArrayList()
    /**
     * These three are plain HashMaps, unlike the heartbeat and switch maps, which are concurrent;
     * they bring no locking of their own.
     */
    val groupMasterNodeHashMap = HashMap<String, MxGroupNode>()
    val groupHashMap = HashMap<String, MutableList<MxDeviceGroup>>()
    val virtualBtnMapHashMap = HashMap<String, VirtualBtnBean>()
    val deviceHeatBeatMap = ConcurrentHashMap<String, Long>()
    val deviceSwitchMap: MutableMap<String, String> = ConcurrentHashMap()

    companion object {
        private val instance = DeviceDataCenter()

        @JvmStatic
        fun getInstance() = instance
    }
}
