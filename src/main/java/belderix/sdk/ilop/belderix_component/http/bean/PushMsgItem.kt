package belderix.sdk.ilop.belderix_component.http.bean

/**
 * One push record; page_path of the message is its url.
 */
data class PushMsgItem(val title: String?,
                       val summary: String?,
                       val url: String?,
                       val push_time: Long)
