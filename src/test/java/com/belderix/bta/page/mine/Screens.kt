/*
 * Gives tests a fixed 1080 by 1920 measure and layout pass so RecyclerView rows exist without a
 * window, plus a shorthand that reads a TextView's text by id.
 */
package com.belderix.bta.page.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Lays the list out and returns its rows as drawn. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildAt(it) }
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
