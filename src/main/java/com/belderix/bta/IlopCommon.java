/*
 * Tints a drawable. mutate gives the wrapped drawable its own state, so the tint does not reach
 * other drawables made from the same resource.
 */
package com.belderix.bta;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawing helpers shared by the pages.
 */
public class IlopCommon {

    /** A copy of the drawable painted in one colour. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
