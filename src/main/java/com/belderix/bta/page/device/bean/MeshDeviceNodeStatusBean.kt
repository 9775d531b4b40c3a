package com.belderix.bta.page.device.bean

/** A mesh device's state: status "Online" or "Offline", isOn its switch state when reported. */
data class MeshDeviceNodeStatusBean(val uuid: String, val status: String, val isOn: String?)
