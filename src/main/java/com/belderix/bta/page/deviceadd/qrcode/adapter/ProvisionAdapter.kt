/*
 * Binds each provisioning prompt row: the text comes from infos, and rows that have an entry in
 * iconIds also get a tinted status icon. The icon's resource name decides the styling: a spinning
 * icon when the name contains load, red text when it contains fail. update() first rewrites every
 * icon except the last to the success drawable and then redraws all rows, so the owner only
 * appends or replaces the last id.
 */
package com.belderix.bta.page.deviceadd.qrcode.adapter

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.belderix.bta.page.device.add.qrcode.R
import com.belderix.bta.utils.BitmapUtil
import belderix.sdk.ilop.belderix_component.frame.BaseAdapter
import belderix.sdk.ilop.belderix_component.frame.BaseViewHolder

class ProvisionAdapter(
        val context: Context,
        val infos: ArrayList<String>,
        var iconIds: ArrayList<Int>
) : BaseAdapter<String>(
        context, infos, R.layout.item_mesh_provision_fragment) {

    /**
     * One Animation instance is shared by every loading row.
     */
    var mLoadAnim: Animation? =
            AnimationUtils.loadAnimation(context.applicationContext, R.anim.ilop_restart_rotate)

    /**
     * Locks on the adapter instance, so concurrent calls run one after another.
     */
    @Synchronized
    fun update() {
        refreshStatus()
        notifyDataSetChanged()
    }

    private fun refreshStatus() {
        // With zero or one icon nothing changes; the last entry, the current step, is never
        // overwritten here.
        if (iconIds.size > 1) {
            for (i in 0 until iconIds.size - 1) {
                iconIds[i] = R.drawable.ilop_ota_success
            }
        }
    }

    override fun bindData(holder: BaseViewHolder, data: String, position: Int) {
        (holder.getView(R.id.tv_prompt) as TextView).text = infos.get(position)
        // Rows past the end of iconIds are steps not yet reached: no icon is set here, any
        // animation is cleared, and the text is drawn in the dimmed color.
        if (iconIds.size > position) {
            if (context.resources.getResourceName(iconIds[position])
                            .contains("load")
            ) {
                (holder.getView(R.id.iv_prompt) as ImageView).setImageDrawable(BitmapUtil.tintThemeColor(iconIds[position], R.color.base_text_black_color))
                (holder.getView(R.id.iv_prompt) as ImageView).startAnimation(mLoadAnim)
                (holder.getView(R.id.tv_prompt) as TextView).setTextColor(
                        context.resources.getColor(R.color.base_text_black_color))
            } else if (context.resources.getResourceName(
                            iconIds[position])
                            .contains("fail")
            ) {
                (holder.getView(R.id.iv_prompt) as ImageView).setImageDrawable(BitmapUtil.tintThemeColor(iconIds[position], R.color.red_fail))
                (holder.getView(R.id.iv_prompt) as ImageView).clearAnimation()
                (holder.getView(R.id.tv_prompt) as TextView).setTextColor(
                        context.resources.getColor(R.color.red_fail))
            } else {
                (holder.getView(R.id.iv_prompt) as ImageView).setImageDrawable(BitmapUtil.tintThemeColor(iconIds[position], R.color.base_text_black_color))
                (holder.getView(R.id.iv_prompt) as ImageView).clearAnimation()
                (holder.getView(R.id.tv_prompt) as TextView).setTextColor(
                        context.resources.getColor(R.color.base_text_black_color))
            }
        } else {
            (holder.getView(R.id.iv_prompt) as ImageView).clearAnimation()
            (holder.getView(R.id.tv_prompt) as TextView)
                    .setTextColor(context.resources.getColor(R.color.base_text_black_color_a50))
        }
    }
}
