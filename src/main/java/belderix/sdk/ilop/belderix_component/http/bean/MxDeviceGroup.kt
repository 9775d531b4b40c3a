/*
 * A mesh group as the server stores it; only roomid is mutable, so the room can be reassigned on
 * an existing object.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MxDeviceGroup(val group_id: Int,
                         val name: String?,
                         var roomid: String?,
                         val room_name: String?,
                         val nodes: List<MxGroupNode>)
