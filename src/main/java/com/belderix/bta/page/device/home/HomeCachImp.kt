/*
 * Stores each user's selected home and home list as fastjson text in SpUtil, under keys built from
 * the user id, through one shared instance.
 */
package com.belderix.bta.page.device.home

import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.alibaba.fastjson.JSON
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.page.device.home.data.HomeData
import com.belderix.bta.utils.SpUtil

/** Keeps each user's selected home and home list; the selected home is the app's current home. */
class HomeCachImp private constructor() {

    fun saveOrUpDataUserSelectHome(userId: String, home: HomeData?) {
        SpUtil.putForceString(AApplication.getInstance(), "$userId|selectHome", JSON.toJSONString(home))
        // Saving also sets MXPreference's current home id, which provisioning reads when binding a
        // device.
        MXPreference.setCurrentHomeId(home?.homeId)
    }

    fun saveOrUpDataUserHomeList(userId: String, list: MutableList<HomeData>?) {
        SpUtil.putForceString(AApplication.getInstance(), "$userId|homeList", JSON.toJSONString(list))
    }

    fun userSelectHomeGet(userId: String): HomeData? =
        SpUtil.getForceString(AApplication.getInstance(), "$userId|selectHome")?.let { JSON.parseObject(it, HomeData::class.java) }

    companion object {
        /**
         * The constructor is private, so this is the only instance.
         */
        private val instance = HomeCachImp()

        @JvmStatic
        fun getHomeCachImp() = instance
    }
}
