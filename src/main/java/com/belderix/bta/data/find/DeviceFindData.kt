package com.belderix.bta.data.find

/** A device found nearby that waits to be provisioned. */
class DeviceFindData(val mac: String, val deviceName: String, val productId: String, val productKey: String)
