package com.belderix.bta.page.deviceadd.qrcode.model

/** The device being provisioned: how it joins ("NET_WIFI", ...) and its kind ("GeneralGateway"). */
class SimpleModel private constructor() {
    var netType: String? = null
    var deviceType: String? = null

    companion object {
        private val INSTANCE = SimpleModel()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
