/*
 * Wraps the "sp_util" preferences file and fetches it again from the given context on every call.
 * Every write except putForceString uses apply, which updates memory at once and the disk later.
 */
package com.belderix.bta.utils

import android.content.Context

/**
 * Key-value store of the signed-in user's data; clean empties it at logout.
 */
object SpUtil {
    private fun sp(context: Context) = context.getSharedPreferences("sp_util", Context.MODE_PRIVATE)

    fun putString(context: Context, key: String, value: String) = sp(context).edit().putString(key, value).apply()

    fun remove(context: Context, key: String) = sp(context).edit().remove(key).apply()

    /**
     * Clears only "sp_util"; other files, such as "ilop_sp" and "upgrade_helper", keep their keys.
     */
    fun clean(context: Context) = sp(context).edit().clear().apply()

    fun getForceString(context: Context, key: String): String? = sp(context).getString(key, null)

    /** Written at once, so a reader right after sees it. */
    fun putForceString(context: Context, key: String, value: String) = sp(context).edit().putString(key, value).commit()
}
