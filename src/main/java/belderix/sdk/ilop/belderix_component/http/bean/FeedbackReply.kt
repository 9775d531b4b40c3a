/*
 * Describes one reply message with its time, user type and two integer read flags.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class FeedbackReply(val content: String,
                         val msg_time: Long,
                         val user_type: Int,
                         val fb_is_read: Int,
                         val rp_is_read: Int) {
}
