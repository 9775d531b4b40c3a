/*
 * Shows the progress of a mesh device provisioning run: a radar animation, a list of step prompts
 * whose icons grow as status codes arrive, and a percentage counter animated toward a target.
 * startProvision seeds the first icon, observes the activity's meshModel.provisionStatuLiveData
 * and asks the activity to start. Each status goes through updateProcess, which appends icons, and
 * then the counter target is recomputed from the icon count. Status 10000 sets the counter to 100,
 * while PROVISION_FAILED or a 60-second handler timeout switch to the failure view, whose retry
 * button calls back into the activity.
 */
package com.belderix.bta.module.mesh.ui.provision

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.easing.BaseEasingMethod
import com.daimajia.easing.Glider
import com.daimajia.easing.Skill
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity
import com.belderix.bta.page.device.add.R
import com.belderix.bta.page.deviceadd.qrcode.BaseFragment
import com.belderix.bta.page.deviceadd.qrcode.adapter.ProvisionAdapter
import com.belderix.bta.page.deviceadd.qrcode.view.RadarView
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

class MeshProvisionFragment : BaseFragment() {
//region 声明
    private var MSG_WHAT_TIMEOUT = 0
    private val TIMEOUT_MILLS = 60*1000L

    var mProSetAni: AnimatorSet? = null
    private var rootView: View? = null

    var radar_view: RadarView? = null

    var btn_retry: Button? = null
    var tv_time: TextView? = null
    /**
     * Current target of the percentage counter, which is the end value of the last animation;
     * reset to 0 on each onCreateView.
     */
    var degree: Int = 0
    /**
     * Percent added per icon for ordinary products, and also the animation length in seconds; with
     * two icons the target is (2+1)*16 = 48.
     */
    var step = 16
    /**
     * Percent per icon for combo mesh products; with one icon the target is (1+1)*12 = 24, while
     * the animation length still comes from step.
     */
    var comboStep = 12

    var mAdapter: ProvisionAdapter? = null
    /**
     * One drawable id per step reached so far; its size drives both the list icons and the counter
     * target, and each change is followed by mAdapter?.update().
     */
    var mIconIds = ArrayList<Int>()

    private var mxProduct: MxProduct? = null
//endregion

    // region 初始化
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        degree = 0

        // A cached view is returned as is, so onViewCreated runs initView again over the same
        // views while degree starts again from 0.
        if (rootView != null) return rootView

        rootView = inflater.inflate(R.layout.deviceadd_qrcode_adding, container, false)
        return rootView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Set before startProvision, so its first calculateStep already uses comboStep for a combo
        // product.
        mxProduct = (activity as MeshProvisionActivity).mxProduct
        startProvision()
        // If no failure or success arrives within TIMEOUT_MILLS, the fail view is shown.
        // PROVISION_FAILED, 10000 and onDestroy remove this message.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMEOUT, TIMEOUT_MILLS)
    }

    private fun initView() {

        val navigationBar: MxUINavigationBar? = rootView?.findViewById(R.id.navigation_bar)
        navigationBar?.setTitle(R.string.deviceadd_device_add)
        navigationBar?.setNavigationBackAction {
            activity?.onBackPressed()
        }
        radar_view = rootView?.findViewById(R.id.radar_view)
        radar_view?.start()

        rootView?.findViewById<TextView>(R.id.tv_add_label)?.setText(R.string.keep_phone_near_to_device)

        val app = context?.applicationContext
        if (app != null) {
            val rv: RecyclerView? = rootView?.findViewById(R.id.recycler_prompt)
            rv?.layoutManager = LinearLayoutManager(app)
            var data: Array<String> = app.getResources().getStringArray(R.array.provision_process_mesh)
            // The needSetWifi argument swaps in the prompt list that includes the Wi-Fi steps.
            if(arguments != null && arguments!!.getBoolean("needSetWifi", false)){
                data = app.getResources().getStringArray(R.array.provision_process_mesh_wifi)
            }
            val mDataList = ArrayList<String>()
            mDataList.addAll(data)
            mAdapter = ProvisionAdapter(app, mDataList, mIconIds)
            rv?.adapter = mAdapter
        }

        btn_retry = rootView?.findViewById(R.id.btn_retry)
        // Retry only asks the activity to reconnect; the icons, counter and fail view are not
        // reset here.
        btn_retry?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as MeshProvisionActivity).retryConn()
            }
        })

        tv_time = rootView?.findViewById(R.id.tv_time)
    }
    //endregion

    private fun showFailView() {
        // The newest step, the one in progress, is marked failed; with no icons nothing is marked.
        if (mIconIds.size > 0) {
            mIconIds.set(mIconIds.size-1, R.drawable.icon_ota_failed);
        }
        mAdapter?.update()

        rootView?.findViewById<View>(R.id.container_progress)?.visibility = View.GONE
        rootView?.findViewById<View>(R.id.add_device_fail)?.visibility = View.VISIBLE
        radar_view?.stop()
        rootView?.findViewById<TextView>(R.id.tv_title)?.setText(getString(R.string.deviceadd_add_fail))
        btn_retry?.visibility = View.VISIBLE
    }

    fun startProvision() {
        if (activity is MeshProvisionActivity) {
            // The first icon is seeded only on an empty list, so calling startProvision again adds
            // no duplicate first step, nor a second observer or provisioning run.
            val firstStart = mIconIds.isEmpty()
            if (firstStart) {
                mIconIds.add(R.drawable.ilop_ota_loading)
                mAdapter?.update()
                CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 与设备建立蓝牙连接中");
            }
            calculateStep()
            if (!firstStart) return
            val meshModel = (activity as MeshProvisionActivity).meshModel
            meshModel?.provisionStatuLiveData?.observe(this, object : Observer<Int> {
                override fun onChanged(t: Int?) {
                    t?.let { msg ->
                        CommonUtil.printLog(TAG, "provisionStatuLiveData msg:${msg},icon size:${mIconIds.size}");
                        updateProcess(msg)
                        // Status 10000 stops the timeout and sets the counter to 100 after
                        // updateProcess has handled it.
                        if(msg == 10000){
                            mHandler.removeMessages(MSG_WHAT_TIMEOUT)
                            mProSetAni?.cancel()
                            tv_time?.setText("100")
                        }else if((mIconIds.size+1) * step != degree){
                            mProSetAni?.cancel()
                            calculateStep()
                        }
                    }
                }
            })
            (activity as MeshProvisionActivity).startProvision()
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, so
     * showFailView runs on that thread when the timeout fires.
     */
    var mHandler= object: Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.let {
                if(msg.what == MSG_WHAT_TIMEOUT){
                    showFailView()
                }
            }
        }
    }

    private fun calculateStep(){
        // Only one animator may drive tv_time, so the previous one is stopped first.
        mProSetAni?.cancel()
        val skill: Skill = Skill.CircEaseOut
        // The animation runs from the previous target, not from the value currently shown, to the
        // new target.
        val startDegree = degree;
        val addStep = step;
        // For a combo product with three icons the target is (3+1)*12 = 48; otherwise it is
        // (3+1)*16 = 64.
        degree = (mIconIds.size +1) * (if(mxProduct != null && mxProduct!!.isComboMesh()) comboStep else step);
        mProSetAni = AnimatorSet();
        mProSetAni!!.playTogether(
            Glider.glide(skill, (addStep*1000).toFloat(),
                ValueAnimator.ofInt(startDegree, degree),
                object : BaseEasingMethod.EasingListener {
                    override fun on(time: Float, value: Float, start: Float, end: Float, duration: Float){
                        val value = value.toInt();
                        // Values of 100 or more, such as 112 for six icons at step 16, are shown
                        // as 100.
                        tv_time?.setText((if(value>=100) 100 else value).toString())
                    }
            }))
        // Duration is always step seconds, 16000 ms, whichever per-icon step set the target.
        mProSetAni!!.setDuration((addStep*1000).toLong());
        mProSetAni!!.start();
    }

    //region 刷新进度条
    @Synchronized
    private fun updateProcess(progress: Int) {
        // CONNECTING adds nothing, since startProvision already seeded the first icon.
        if (progress == MeshConstants.ConnectState.CONNECTING.code) {

        } else {
            if (progress == MeshConstants.ConnectState.DEVICE_CONNECTED.code) {
                // Size guards in these first three states keep a repeated status from adding a
                // second icon for the same step.
                if (mIconIds.size == 1) {
                    mIconIds.add(R.drawable.ilop_ota_loading);
                    mAdapter?.update()
                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始发现并启动蓝牙服务");
                }
            } else if (progress == MeshConstants.ConnectState.DISCOVERED_SERVICE.code) {
                if (mIconIds.size == 2) {
                    mIconIds.add(R.drawable.ilop_ota_loading);
                    mAdapter?.update()
                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始设备连接mesh网络");
                }
            } else if (progress == MeshConstants.ConnectState.PROVISION_SUCCESS.code) {
                if (mIconIds.size == 3) {
                    mIconIds.add(R.drawable.ilop_ota_loading);
                    mAdapter?.update()
                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始设置设备的网络参数");
                }
            } else if (progress == MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.code) {
                // Unlike the earlier states, this one, DEVICE_QUADRUPLE_RECEIVED, 10001 and 10004
                // append an icon with no size check.
                mIconIds.add(R.drawable.ilop_ota_loading);
                mAdapter?.update()
                CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始获取设备的身份信息");
            } else if (progress == MeshConstants.ConnectState.DEVICE_QUADRUPLE_RECEIVED.code) {
                mIconIds.add(R.drawable.ilop_ota_loading);
                mAdapter?.update()
                CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始绑定到您的账号");
            } else if (progress == 10000) {
                // Combo and TaiLe mesh products get one more step on 10000; other products only
                // refresh, and only when six icons are present.
                if((mxProduct != null && mxProduct!!.isComboMesh()) || (mxProduct != null && mxProduct!!.isTaiLeMesh())){
                    mIconIds.add(R.drawable.ilop_ota_loading);
                    mAdapter?.update()
                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData ${if(mxProduct != null && mxProduct!!.isTaiLeMesh()) "taile" else "combo"}开始绑定到您的账号");
                }else if(mIconIds.size == 6) {
                    mAdapter?.update()
                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 配网完成");
                }
            } else if (progress == 10001){
                mIconIds.add(R.drawable.ilop_ota_loading);
                mAdapter?.update()
                CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始通过combo设置wifi-PROVISION_SET_WIFI");
            } else if (progress == 10004){
                mIconIds.add(R.drawable.ilop_ota_loading);
                mAdapter?.update()
                CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始通过combo设置wifi-PROVISION_SET_WIFI_PARAMS");
            } else if (progress == 10002){
                if(mIconIds.size == 6){
                    mAdapter?.update()
                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData PROVISION_SET_WIFI_SUCCESS 配网完成");
                }
            } else if (progress == MeshConstants.ConnectState.PROVISION_FAILED.code) {
                // Failure replaces the last icon and drops the pending timeout so the fail view is
                // not shown a second time.
                showFailView()
                mHandler.removeMessages(MSG_WHAT_TIMEOUT)
            }
        }
    }
    //endregion

    override fun onDestroy() {
        // Stops the radar, the counter animation and any pending timeout so none of them acts on
        // views after the fragment is destroyed.
        super.onDestroy()
        radar_view?.stop()
        mProSetAni?.cancel()
        mHandler.removeMessages(MSG_WHAT_TIMEOUT)
    }

}
