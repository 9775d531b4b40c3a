/*
 * Owns the API client of the own server and the headers sent with it. init must run before service
 * is used. It drops the old Retrofit, builds a new one for baseUrl and applies the Authorization
 * token, and only then creates the API. Until init has run, getService returns null.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.content.Context
import belderix.sdk.ilop.belderix_component.http.net.HttpManager
import belderix.sdk.ilop.belderix_component.http.net.MXServiceApi
import belderix.sdk.ilop.belderix_component.utils.MXPreference

/**
 * Holds the own server's API; Kotlin callers read it as the property service or call getService().
 */
object HttpHelper {
    private var api: MXServiceApi? = null

    @get:JvmName("serviceOrNull")
    val service: MXServiceApi?
        get() = api

    fun getService(): MXServiceApi? = api

    /** (Re)points the API at baseUrl; the stored token and the given headers are kept. */
    fun init(context: Context, baseUrl: String) {
        HttpManager.mRetrofit = null
        HttpManager.initManager(context, baseUrl, null, headers)
        refreshToken()
        api = HttpManager.create(MXServiceApi::class.java)
    }

    private val headers = android.util.ArrayMap<String, String>()

    fun setHttpHead(key: String, value: String) {
        // The header is also kept in the local map, so a later init passes it on to the new
        // client.
        headers[key] = value
        HttpManager.setPublicHeader(key, value)
    }

    fun refreshToken() = setHttpHead("Authorization", MXPreference.token ?: "")

    fun isLogin(): Boolean = !MXPreference.token.isNullOrEmpty()
}
