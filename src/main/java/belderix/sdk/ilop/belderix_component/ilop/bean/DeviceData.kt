package belderix.sdk.ilop.belderix_component.ilop.bean

/** A device bound to the account, as the IoT API lists it (/uc/listBindingByAccount). */
class DeviceData {
    var iotId: String? = null
    var productKey: String? = null
    var productName: String? = null
    var deviceName: String? = null
    var nickName: String? = null
}
