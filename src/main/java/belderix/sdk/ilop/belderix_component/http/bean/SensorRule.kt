/*
 * Attribute identifier, display name and value of a sensor rule, all optional.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class SensorRule(val identifier: String?,
                      val name: String?,
                      val value: String?)
