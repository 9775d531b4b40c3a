/*
 * Unread push record count as the server reports it.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class PushRecordUnread(val unread: Int)
