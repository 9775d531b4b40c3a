/*
 * Runs the provisioning screen for adding a device: a radar animation, a list of step prompts with
 * status icons, a progress number, and a failure layout with a retry button. The prompts come from
 * a string array chosen by SimpleModel's device and network type. Their icons live in mIconIds,
 * the same list object that ProvisionAdapter reads, so each updateProgress() call appends a
 * loading icon for the next step and the adapter marks earlier steps done. calculateStep animates
 * the number toward a target set by how many steps have started, updateProgress(Int) shows it or
 * switches to the failure view, and finishProvision stops the animation and shows 100.
 */
package com.belderix.bta.page.deviceadd.qrcode

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.iot.push.utils.ALog
import com.daimajia.easing.BaseEasingMethod
import com.daimajia.easing.Glider
import com.daimajia.easing.Skill
import com.belderix.bta.page.device.add.qrcode.R
import com.belderix.bta.page.deviceadd.qrcode.adapter.ProvisionAdapter
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel
import com.belderix.bta.page.deviceadd.qrcode.view.RadarView
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.view.nav.MxUIBarItem
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

class ProgressFragment : BaseFragment() {
    var mProSetAni: AnimatorSet? = null
    private var mJumpType: String = ""
    private val ERROR_DIAGNOSIS = "ErrorDiagnosis"
    /**
     * Sets both the seconds of animation per step and the progress points each started step is
     * worth; see calculateStep.
     */
    var step: Int = 14
    /**
     * Holds one drawable id per prompt reached so far, and the last entry is the step in progress.
     */
    var mIconIds = arrayListOf<Int>()
    var mAdapter: ProvisionAdapter? = null

    /**
     * Holds the target of the latest animation, so the next animation starts from it instead of
     * dropping back to zero.
     */
    var degree = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.deviceadd_qrcode_adding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            mJumpType = it.getString("JumpType", "")
        }
        view.findViewById<MxUINavigationBar>(R.id.navigation_bar).let {
            it.setTitle(getString(R.string.page_devoce_add_sdk_device_add))
            it.setNavigationBackAction(object : MxUIBarItem.Action() {
                override fun invoke(view: View) {
                    activity?.onBackPressed()
                }
            })
        }
       requireView().findViewById<RadarView>(R.id.radar_view)?.start()
        context?.getApplicationContext()?.let {
            requireView().findViewById<RecyclerView>(R.id.recycler_prompt)
                ?.layoutManager = LinearLayoutManager(it)
            val model = SimpleModel.getInstance()
            val list = arrayListOf<String>()
            ALog.e("=====", model.netType)

            // A gateway gets the gateway prompts. Any other device gets the Wi‑Fi prompts only
            // when netType is NET_WIFI; otherwise the list stays empty and no prompt rows appear.
            if (model.deviceType == "GeneralGateway") {
                val promptInfos = it.resources.getStringArray(R.array.provision_process_gateway)
                list.addAll(promptInfos)
            } else {
                if (model.netType == "NET_WIFI") {
                    val promptInfos = it.resources.getStringArray(R.array.provision_process_wifi)
                    list.addAll(promptInfos)
                }
            }
            mAdapter = ProvisionAdapter(it, list, mIconIds)
            requireView().findViewById<RecyclerView>(R.id.recycler_prompt)
                ?.adapter = mAdapter

            updateProgress()
        }
        requireView().findViewById<Button>(R.id.btn_retry).setOnClickListener {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        // 点击后弹出提示框
        MxAlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
            .setMessage(getString(R.string.deviceadd_retry_tips))
            .setNegativeButton(
                getString(R.string.component_cancel),
                object : MxAlertDialog.OnClickListener {
                    override fun onClick(dialog: MxAlertDialog) {
                        dialog.dismiss()
                    }
                }
            )
            .setPositiveButton(getString(R.string.component_ok),
                object : MxAlertDialog.OnClickListener {
                    override fun onClick(dialog: MxAlertDialog) {
                        dialog.dismiss()

                        // Nothing happens unless the host is ProvisionActivity; if
                        // jump2InputPassword returns false, the activity is finished.
                        if (getActivity() is ProvisionActivity) {
                            if (!(getActivity() as ProvisionActivity).jump2InputPassword()) {
                                getActivity()?.finish()
                            }
                        }
                    }
                })
            .create().show()
    }

    override fun onDestroyView() {
        // Stopped before super so the view is still reachable through requireView; the progress
        // animation too, since its ticks write to the view.
        mProSetAni?.cancel()
        requireView().findViewById<RadarView>(R.id.radar_view)?.stop()
        super.onDestroyView()
    }

    /**
     * Starts the next step by appending a loading icon; the adapter's update then turns every
     * earlier icon into a success icon. The work is posted to the UI thread, and the call does
     * nothing once the fragment has no activity.
     */
    fun updateProgress() {

        getActivity()?.run {
            runOnUiThread {
                mIconIds.add(R.drawable.ilop_ota_loading)
                mAdapter?.update()
            }
        }


    }

    /**
     * Values 0..100 become the progress text. -200 and 999304 switch to the failure view, and
     * 999304 also shows a toast; any other value is ignored.
     */
    fun updateProgress(progress: Int) {
        if (progress in 0..100) {
            requireView().findViewById<TextView>(R.id.tv_time)?.setText(progress.toString())
        } else {
            if (progress == -200) {
                showFailView()
            } else if (progress == 999304) {
                showFailView()
                ToastUtils.showSingleToast(R.string.deviceadd_error_conn_wifi_timeout)
            }
        }
    }

    /**
     * Cancels the step animation first, so a later tick can't overwrite the final 100.
     */
    fun finishProvision() {
        mProSetAni?.cancel()
        updateProgress(100)
    }

    fun calculateStep() {
        mProSetAni?.cancel()
        // Its ticks write to the view, so none starts once the view is gone.
        if (view == null) return
        val skill: Skill = Skill.CircEaseOut
        val startDegree = degree
        // The target grows by step for each started prompt. With step 14 and three icons, the
        // target is 14 * 4 = 56, reached over 14 000 ms from the previous target.
        degree = step * (mIconIds.size + 1)

        mProSetAni = AnimatorSet()
        mProSetAni!!.playTogether(
            Glider.glide(
                skill, (step * 1000).toFloat(), ValueAnimator.ofInt(startDegree, degree),
                BaseEasingMethod.EasingListener { time, value, _, _, _ ->
                    var progress = value.toInt()
                    // The target goes past 100 once seven icons exist (14 * 8 = 112), so values
                    // are clamped.
                    progress = if (progress >= 100) {
                        100
                    } else progress
                    updateProgress(progress)
                }
            )
        )

        mProSetAni!!.setDuration((step * 1000).toLong())
        mProSetAni!!.start()
    }

    private fun showFailView() {
        activity?.let {
            if (it.isFinishing) {
                return
            }
            //loading置为失败
            if (mIconIds.size > 0) {
                // Replaces the in-progress icon with the failed one. The adapter's update never
                // rewrites the last entry, so it stays failed while earlier entries become
                // success.
                mIconIds.set(mIconIds.size - 1, R.drawable.icon_ota_failed)
            }
            mAdapter?.update()
            //隐藏进度文本
            requireView().findViewById<LinearLayout>(R.id.container_progress)?.visibility = View.GONE
            //显示失败layout
            requireView().findViewById<FrameLayout>(R.id.add_device_fail)?.visibility = View.VISIBLE
            //关闭雷达view
            requireView().findViewById<RadarView>(R.id.radar_view)?.stop()

            requireView().findViewById<TextView>(R.id.tv_title)
                ?.setText(getString(R.string.native_device_title_connecting_fail))
            //显示重试按钮
            requireView().findViewById<Button>(R.id.btn_retry)?.visibility = View.VISIBLE
        }
    }
}
