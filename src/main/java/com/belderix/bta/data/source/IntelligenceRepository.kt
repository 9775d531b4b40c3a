/*
 * Sends the scene ability request through the IoT API client over HTTPS, with iotAuth and API
 * version 1.0.2. The callback receives the reply or failure directly, with no parsing or thread
 * change here. A single instance serves the app through getInstance.
 */
package com.belderix.bta.data.source

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl
import com.belderix.bta.page.scene.network.IoTCallbackAdapter

/** The scene data of the IoT API. */
class IntelligenceRepository private constructor() {

    /** What the device can do in a scene (flowType 2: as an action), with its thing model. */
    fun getSceneThingAbilityWithTSL(iotId: String, flowType: Int, callback: IoTCallbackAdapter<ThingAbilityWithTsl?>) {
        val request = IoTRequestBuilder().setPath("/iotid/scene/ability/tsl/list").setApiVersion("1.0.2")
            .setScheme(Scheme.HTTPS).setAuthType("iotAuth").setParams(mapOf("iotId" to iotId, "flowType" to flowType)).build()
        IoTAPIClientFactory().client.send(request, callback)
    }

    companion object {
        private val instance = IntelligenceRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
