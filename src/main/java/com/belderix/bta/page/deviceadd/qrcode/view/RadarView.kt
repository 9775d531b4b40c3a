package com.belderix.bta.page.deviceadd.qrcode.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import com.belderix.bta.R

/** Turns while the phone looks for the device. */
class RadarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun start() = startAnimation(AnimationUtils.loadAnimation(context, R.anim.ilop_restart_rotate))

    fun stop() = clearAnimation()
}
