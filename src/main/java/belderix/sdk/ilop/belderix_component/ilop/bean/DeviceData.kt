/*
 * Bean for a bound device from the IoT list; every field is nullable so entries missing a value
 * still parse.
 */
package belderix.sdk.ilop.belderix_component.ilop.bean

/**
 * A device bound to the account as the IoT API lists it; status 1 is online.
 */
class DeviceData {
    var iotId: String? = null
    var productKey: String? = null
    var deviceName: String? = null
    var nickName: String? = null
    var productName: String? = null
    var categoryImage: String? = null
    var netType: String? = null
    var status: Int? = null
}
