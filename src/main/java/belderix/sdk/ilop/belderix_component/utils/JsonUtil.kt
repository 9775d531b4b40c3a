/*
 * One shared Gson for the app; string and toJson do the same serialization.
 */
package belderix.sdk.ilop.belderix_component.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException

object JsonUtil {
    private val gson = Gson()

    fun string(value: Any?): String = gson.toJson(value)

    fun toJson(value: Any?): String = gson.toJson(value)

    /** The object the JSON text describes, or null when it is not JSON of that type. */
    fun <T> fromJson(json: String?, type: Class<T>): T? = try {
        // Malformed text throws JsonSyntaxException, a subclass of JsonParseException, so it also
        // yields null.
        gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        null
    }
}
