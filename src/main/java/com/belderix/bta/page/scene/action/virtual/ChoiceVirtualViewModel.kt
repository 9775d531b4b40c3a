/*
 * Loads three independent pieces of data for choosing a scene action and publishes each through
 * its own LiveData: the first gateway bound to the account, the abilities of one device, and the
 * virtual buttons of the current home. The three fetch methods share no state besides their
 * LiveData, so they can be called in any order or repeatedly. Results are published with
 * postValue, which may be called from any thread. Observers must treat null as "no data", since
 * most failure paths post null.
 */
package com.belderix.bta.page.scene.action.virtual

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.data.source.IntelligenceRepository
import com.belderix.bta.network.BaseApiClient
import com.belderix.bta.page.scene.data.ThingAbility
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl
import com.belderix.bta.page.scene.network.IoTCallbackAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData
import belderix.sdk.ilop.belderix_component.utils.MXPreference

class ChoiceVirtualViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the first gateway found, or null when the account has none or the request fails.
     */
    val ilopGetawayData = MutableLiveData<DeviceData>()
    /**
     * Abilities of the device last passed to getThingAbility; null after a failed request.
     */
    val deviceThingAbilityList = MutableLiveData<List<ThingAbility>>()
    /**
     * Virtual buttons of the current home; null when the response code is non-zero or carries no
     * data.
     */
    val virtualButtonList = MutableLiveData<List<VirtualBtnBean>>()


    /**
     * Asks for page 1 with pageSize 1, filtered to owned gateway devices, so only the first match
     * is ever parsed: a total of 3 still yields just data[0].
     */
    fun findIlopGateway(){
        BaseApiClient.send(
            path = "/uc/listBindingByAccount",
            version = "1.0.8",
            data = mutableMapOf(
                "thingType" to "DEVICE",
                "nodeType" to "GATEWAY",
                "owned" to 1,
                "pageNo" to 1,
                "pageSize" to 1
            ),
            object : ApiDataCallBack<Any?>() {
                override fun onSuccess(`object`: Any?) {
                    // A null response posts nothing, so observers keep whatever value they had
                    // before.
                    `object`?.let {
                        `object` as JSONObject
                        if (`object`.getIntValue("total") > 0) {
                            // Re-serializes the first array element and parses it into DeviceData
                            // with fastjson.
                            val deviceData = JSONObject.parseObject(
                                `object`.getJSONArray("data").getJSONObject(0).toJSONString(),
                                DeviceData::class.java
                            )
                            ilopGetawayData.postValue(deviceData)
                        } else {
                            ilopGetawayData.postValue(null)
                        }
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    ilopGetawayData.postValue(null)
                }
            })
    }

    /**
     * Fetches the device's abilities together with its TSL but publishes only the abilities list.
     */
    fun getThingAbility(iotId: String) {
        IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotId, 2,
            object : IoTCallbackAdapter<ThingAbilityWithTsl?>(getApplication()) {
                override fun onResponse(thingAbilityWithTsl: ThingAbilityWithTsl?) {
                    deviceThingAbilityList.postValue(thingAbilityWithTsl!!.thingAbilities)
                }

                override fun onFailureOverrideThis(e: Exception?) {
                    // Calling super first keeps the adapter's own failure handling before null is
                    // posted.
                    super.onFailureOverrideThis(e)
                    deviceThingAbilityList.postValue(null)
                }

            })
    }


    /***
     * 获取虚拟按钮的列表
     */
    fun findVirtualList() {
        // The home id is read at call time, so results follow whichever home is current when this
        // runs.
        val homeId = MXPreference.getCurrentHomeId()
        // If getService() returns null, the ?. chain skips the request and nothing is posted.
        HttpHelper.getService()?.getVirtualBtns(homeId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<MXBaseListBean<VirtualBtnBean>>() {

                override fun onFinish(t: MXBaseListBean<VirtualBtnBean>) {
                    super.onFinish(t)
                    // Only code 0 with non-null data publishes a list; every other combination
                    // posts null.
                    if (t.code == 0) {
                        if (t.data != null) {
                            virtualButtonList.postValue(t.data.list)
                        } else {
                            virtualButtonList.postValue(null)
                        }
                    } else {
                        virtualButtonList.postValue(null)
                    }

                }
            })
    }

}
