/*
 * Wraps the mx_preference SharedPreferences file with typed getters and setters; sp is looked up
 * again on every access, so no handle is cached. Setters use apply, which updates memory at once
 * and writes to disk in the background. Getters turn a missing entry into an empty string, except
 * token, which reads null.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.content.Context
import android.content.SharedPreferences
import com.aliyun.iot.aep.sdk.framework.AApplication

/**
 * The signed-in user's settings: session token, account, current home and the mesh net key bound
 * to each home. clearAll empties them at logout.
 */
object MXPreference {
    private const val KEY_TOKEN = "token"
    private const val KEY_ACCOUNT = "user_account"
    private const val KEY_HOME = "current_home_id"
    private const val NET_KEY_PREFIX = "net_key_"
    private const val KEY_ROOM = "current_room_id"
    private const val KEY_ROOM_NAME = "current_room_name"
    private const val UUID_PREFIX = "uuid_"
    private const val KEY_DEVICE_NICK_NAME = "current_device_nick_name"

    private val sp: SharedPreferences
        get() = AApplication.getInstance().getSharedPreferences("mx_preference", Context.MODE_PRIVATE)

    var token: String?
        get() = sp.getString(KEY_TOKEN, null)
        set(value) = sp.edit().putString(KEY_TOKEN, value).apply()

    fun getUserAccount(): String = sp.getString(KEY_ACCOUNT, "") ?: ""

    fun setUserAccount(account: String?) = sp.edit().putString(KEY_ACCOUNT, account).apply()

    fun getCurrentHomeId(): String = sp.getString(KEY_HOME, "") ?: ""

    fun setCurrentHomeId(homeId: String?) = sp.edit().putString(KEY_HOME, homeId).apply()

    /**
     * Keys are built per home: home h1 reads net_key_h1, so every home keeps its own key.
     */
    fun getNetKeyByHome(homeId: String): String = sp.getString(NET_KEY_PREFIX + homeId, "") ?: ""

    fun setNetKeyBindHome(homeId: String, netKey: String) = sp.edit().putString(NET_KEY_PREFIX + homeId, netKey).apply()

    /** The room of the device whose pages are open. */
    fun getCurrentRoomId(): String = sp.getString(KEY_ROOM, "") ?: ""

    fun setCurrentRoomId(roomId: String?) = sp.edit().putString(KEY_ROOM, roomId).apply()

    fun getCurrentRoomName(): String = sp.getString(KEY_ROOM_NAME, "") ?: ""

    fun setCurrentRoomName(roomName: String?) = sp.edit().putString(KEY_ROOM_NAME, roomName).apply()

    /** The mesh UUID of a device. */
    fun getUUIDByIotId(iotId: String): String = sp.getString(UUID_PREFIX + iotId, "") ?: ""

    /**
     * Same scheme as the net keys: uuid_ followed by the iotId.
     */
    fun setUUIDByIotId(iotId: String, uuid: String?) = sp.edit().putString(UUID_PREFIX + iotId, uuid).apply()

    /** The name a device being added gets. */
    fun getCurrentDeviceNickName(): String = sp.getString(KEY_DEVICE_NICK_NAME, "") ?: ""

    fun setCurrentDeviceNickName(name: String?) = sp.edit().putString(KEY_DEVICE_NICK_NAME, name).apply()

    /**
     * Removes every entry in the file, including net keys and device uuids, not only the session.
     */
    fun clearAll() = sp.edit().clear().apply()
}
