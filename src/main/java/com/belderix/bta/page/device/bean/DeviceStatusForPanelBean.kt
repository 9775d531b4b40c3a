package com.belderix.bta.page.device.bean

import java.io.Serializable

/** A device's connection state as the panel shows it: status 1 is online. */
class DeviceStatusForPanelBean(val iotId: String?, val status: Int, val statusText: String?) : Serializable
