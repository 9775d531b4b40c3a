/*
 * Maps the reply key is_master onto the private field master through SerializedName. Callers read
 * it via is_master(), which gives 0 when the constructor default applies.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import com.google.gson.annotations.SerializedName

/**
 * A device in a group. groupId, groupName and the room fields are filled locally from the group
 * that holds a master node.
 */
class MxGroupNode(val iotid: String,
                  @SerializedName("is_master") private val master: Int = 0) {
    var groupId: Int = 0
    var groupName: String? = null
    var groupRoomId: String? = null
    var groupRoomName: String? = null

    fun is_master(): Int = master
}
