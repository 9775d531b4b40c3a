/*
 * Reply data carrying a mesh network key as text, the form MXPreference stores per home.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class GetMeshNetKey(val network_key: String)
