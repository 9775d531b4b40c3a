/*
 * Loads a drawable and a colour through the application instance and hands both to
 * IlopCommon.tintDrawable, returning whatever that gives back.
 */
package com.belderix.bta.utils

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.IlopCommon

object BitmapUtil {
    /** The drawable painted in the colour. */
    fun tintThemeColor(@DrawableRes drawableId: Int, @ColorRes colorId: Int): Drawable? {
        val context = AApplication.getInstance()
        // When ContextCompat gives no drawable, the method returns null here, so the tint is never
        // called without one.
        val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null
        return IlopCommon.tintDrawable(drawable, ContextCompat.getColor(context, colorId))
    }
}
