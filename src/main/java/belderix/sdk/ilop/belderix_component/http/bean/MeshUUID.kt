/*
 * Pairs a device's mesh uuid with its mesh address; both are text and either may be absent.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MeshUUID(val uuid: String?,
                    val mesh_address: String?)
