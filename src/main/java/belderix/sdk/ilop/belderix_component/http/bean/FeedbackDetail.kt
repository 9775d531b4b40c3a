/*
 * Describes one feedback entry with its product, status and time; only the unread count can
 * change.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class FeedbackDetail(
    val feedback_id: Long,
    val type: Int,
    val content: String,
    val status: Int,
    val product_key: String,
    val product_name: String,
    val feedback_time: Long,
    var unread_count: Int
) {
}
