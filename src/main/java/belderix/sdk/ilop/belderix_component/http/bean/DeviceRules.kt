/*
 * Rules of a device as the server lists them; each pairs a bound device's iotid with an attribute
 * identifier and a value.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class DeviceRules(val rules: List<DeviceSensorRule>?) {
    data class DeviceSensorRule(val bind_iotid: String,
                                val identifier: String,
                                val value: String)
}
