/*
 * A mesh group address handed out by the server, read by GetValidGroupAddressObserver.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class GroupAddress(val group_address: Int)
