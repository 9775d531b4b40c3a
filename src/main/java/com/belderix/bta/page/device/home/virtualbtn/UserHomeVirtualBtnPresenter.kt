/*
 * Manages the virtual buttons of the current home for its view. getVirtualBtnList fetches the list
 * over HTTP, mirrors it into btnList and caches it as JSON in preferences. On an unexpected result
 * code it falls back to that cache. deleteVirtualBtn and rename call the service and notify the
 * view only when the result code is 0. Delete also trims btnList. Each request runs through
 * SchedulerUtils.ioToMain before its callback touches the list or the view.
 */
package com.belderix.bta.page.device.home.virtualbtn

import android.text.TextUtils

import com.alibaba.fastjson.JSONArray
import com.alibaba.sdk.android.openaccount.OpenAccountSDK
import com.alibaba.sdk.android.openaccount.OpenAccountService
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belderix.bta.page.device.home.device.AbsDevicePresenter
import com.belderix.bta.utils.SpUtil

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.MXPreference

/**
 * 虚拟按键相关
 */
class UserHomeVirtualBtnPresenter(contactView: UserHomeVirtualBtnContract.View) : AbsDevicePresenter<UserHomeVirtualBtnContract.View>(contactView),
    UserHomeVirtualBtnContract.Presenter {
    override fun deleteVirtualBtn(deviceList: MutableList<VirtualBtnBean>) {

        // Collects the virtual_id of every selected button in order; duplicates are kept and sent
        // as they are.
        val ids = ArrayList<Long>()
        deviceList.forEach {
            ids.add(it.virtual_id)
        }

        val map = mapOf("virtual_ids" to ids)

        // If getService() returns null, nothing is sent and the view is never told.
        HttpHelper.getService()?.deleteVirtualBtn(map)?.compose(SchedulerUtils.ioToMain())?.subscribeWith(object :BaseObserver<MXBaseBean<Any>>(){
            override fun onFinish(t: MXBaseBean<Any>) {
                super.onFinish(t)
                // Any other code leaves btnList unchanged and gives the view no callback.
                if(t.code == 0){
                    removeDevice(ids)
                    view.get()?.delDeviceSuccess()
                }
            }
        })
    }

    /**
     * Gathers the matching entries first and removes them afterwards, so btnList is not changed
     * while it is being iterated.
     */
    private fun removeDevice(ids: ArrayList<Long>) {
        val list = ArrayList<VirtualBtnBean>()

        ids.forEach { id ->
            btnList.forEach {
                if (id == it.virtual_id) {
                    list.add(it)
                }
            }
        }

        btnList.removeAll(list)
    }

    override fun doLoadMore() {

    }

    /**
     * Holds the last loaded list. getVirtualBtnList clears and refills it, and a successful delete
     * trims it.
     */
    val btnList = ArrayList<VirtualBtnBean>()

    /**
     * Only the view is told on success; btnList keeps the old name.
     */
    override fun rename(virtualBtnBean: VirtualBtnBean) {
        HttpHelper.getService()?.updateVirtualBtn(virtualBtnBean)?.compose(SchedulerUtils.ioToMain())?.subscribeWith(object : BaseObserver<MXBaseBean<Any>>() {
            override fun onFinish(t: MXBaseBean<Any>) {
                super.onFinish(t)
                if (t.code == 0) {
                    view.get()?.renameSuccess()
                }
            }
        })
    }

    override fun getVirtualBtnList() {
        HttpHelper.getService()?.getVirtualBtns(MXPreference.getCurrentHomeId())?.compose(SchedulerUtils.ioToMain())?.subscribe(object : BaseObserver<MXBaseListBean<VirtualBtnBean>>() {
            override fun onFinish(t: MXBaseListBean<VirtualBtnBean>) {
                super.onFinish(t)
                var userId = ""
                // userId stays empty when there is no service, session or user id, which turns off
                // both writing and reading the cache.
                if (OpenAccountSDK.getService(OpenAccountService::class.java) != null && OpenAccountSDK.getService(OpenAccountService::class.java).session != null && OpenAccountSDK.getService(OpenAccountService::class.java).session.userId != null) {
                    userId = OpenAccountSDK.getService(OpenAccountService::class.java).session.userId
                }

                if (t.code == 0) {
                    btnList.clear()
                    // If data or its list is null, btnList stays cleared and the view is not
                    // called.
                    t.data?.list?.run {
                        // The cache key joins user id, home id and a fixed suffix, e.g. user "u1"
                        // and home "h2" give "u1|h2|homeVirtual".
                        if (!TextUtils.isEmpty(userId)) {
                            // 设置缓存
                            SpUtil.putForceString(
                                AApplication.getInstance(), userId + "|" + MXPreference.getCurrentHomeId() + "|" + "homeVirtual", JSONArray.toJSONString(
                                    t.data!!.list
                                )
                            );
                        }

                        btnList.addAll(this)

                        view.get()?.loadVirtualBtnList(this)
                    }
                } else if (t.code == 10404) {
                    // 虚拟按键没找到
                    btnList.clear()
                    // Code 10404 stores an empty string, so a later fallback read finds nothing
                    // and skips loading.
                    if (!TextUtils.isEmpty(userId)) {
                        // 设置缓存
                        SpUtil.putForceString(
                            AApplication.getInstance(), userId + "|" + MXPreference.getCurrentHomeId() + "|" + "homeVirtual", ""
                        );
                    }
                    // The view gets a fresh empty list rather than btnList.
                    view.get()?.loadVirtualBtnList(ArrayList<VirtualBtnBean>())
                } else {
                    // 读取缓存
                    if (!TextUtils.isEmpty(userId)) {
                        // For any other code the cached JSON of the same key is used. If it is
                        // empty, btnList and the view are left as they were.
                        var homeStr = SpUtil.getForceString(
                            AApplication.getInstance(), userId + "|" + MXPreference.getCurrentHomeId() + "|" + "homeVirtual"
                        )

                        if (!TextUtils.isEmpty(homeStr)) {
                            btnList.clear()
                            val gson = Gson()
                            val type = object : TypeToken<ArrayList<VirtualBtnBean>>() {}.type
                            // The cache is written with fastjson and read back here with Gson into
                            // a list of VirtualBtnBean.
                            val meshVirtualBtns = gson.fromJson<ArrayList<VirtualBtnBean>>(homeStr, type)
                            btnList.addAll(meshVirtualBtns)
                            view.get()?.loadVirtualBtnList(meshVirtualBtns)
                        }
                    }
                }
            }
        })
    }

    override fun loadMesh() {

    }

    override fun updataCach() {

    }
}
