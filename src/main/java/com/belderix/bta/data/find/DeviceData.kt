package com.belderix.bta.data.find

/** A product a device can be added for. */
class DeviceData(val productKey: String, val name: String, val image: String)
