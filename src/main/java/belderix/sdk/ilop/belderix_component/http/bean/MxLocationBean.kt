/*
 * A place the weather calls can use, keyed by location_key and shown by name.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MxLocationBean(val location_key: String,
                          val name: String?)
