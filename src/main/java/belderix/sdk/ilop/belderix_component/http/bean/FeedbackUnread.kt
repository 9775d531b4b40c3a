/*
 * Unread count of the feedback section as the server reports it.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class FeedbackUnread(val unread: Int)
