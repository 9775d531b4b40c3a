// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

import com.alibaba.fastjson.JSONObject

/** Mine tab, FAQ and feedback: profile, firmware notice, help documents, feedback conversations. */
internal fun StandInCloud.installMine() {
    /** One page of rows as the own API lists them: {list}. */
    fun listPage(rows: List<Any?>, call: Call): Map<String, Any?> {
        val size = call.int("page_size") ?: 20
        return mapOf("list" to rows.drop(((call.int("page_no") ?: 1) - 1) * size).take(size))
    }

    fun feedbackOf(call: Call): JSONObject {
        val user = call.user()
        val id = call.str("feedback_id")?.toLongOrNull()
        return table("feedback").firstOrNull { it.getLong("feedback_id") == id && it.getString("owner") == user.id }
            ?: throw CloudError(10404, "no such feedback")
    }

    fun addMessage(feedback: JSONObject, content: String?): JSONObject {
        if (content.isNullOrBlank()) throw CloudError(10010, "content is empty")
        val msg = JSONObject().fluentPutAll(mapOf("feedback_id" to feedback.getLong("feedback_id"), "content" to content,
            "msg_time" to System.currentTimeMillis(), "user_type" to 1, "fb_is_read" to 1, "rp_is_read" to 0))
        table("feedbackMsg").add(msg)
        return msg
    }

    route("GET", "/app/v1/user/info") { call -> personalInfo(call.user()) }
    // A firmware notice when a device of the account runs another version than its product's latest.
    route("GET", "/app/v1/ota/remind") { call ->
        mapOf("remind" to devicesOf(call.user()).any { d ->
            product(d.productKey)?.getString("firmware_version")?.let { it != d.version } ?: false
        })
    }
    // Device questions (type 1) are those of the product asked for.
    route("GET", "/app/v1/help/faqList") { call ->
        call.user()
        val type = call.int("faq_type")
        val rows = table("faq").filter {
            it.getInteger("faq_type") == type && (type != 1 || it.getString("product_key") == call.str("product_key"))
        }
        listPage(rows.map { mapOf("title" to it.getString("title"), "url" to it.getString("url")) }, call)
    }
    route("GET", "/app/v1/help/docInfo") { call ->
        val doc = table("doc").firstOrNull { it.getInteger("doc_type") == call.int("doc_type") }
            ?: throw CloudError(10404, "no such document")
        mapOf("title" to doc.getString("title"), "url" to doc.getString("url"))
    }
    route("GET", "/app/v1/feedback/list") { call ->
        val user = call.user()
        listPage(table("feedback").filter { it.getString("owner") == user.id }.sortedByDescending { it.getLong("feedback_time") }, call)
    }
    route("POST", "/app/v1/feedback/submit") { call ->
        val feedback = JSONObject().fluentPutAll(mapOf("feedback_id" to newId("").toLong(), "owner" to call.user().id,
            "type" to call.int("type"), "content" to call.str("content"), "status" to 0,
            "product_key" to call.str("product_key"), "product_name" to call.str("product_name"),
            "feedback_time" to System.currentTimeMillis(), "unread_count" to 0))
        addMessage(feedback, call.str("content"))
        table("feedback").add(feedback)
        feedback
    }
    route("GET", "/app/v1/feedback/msgList") { call ->
        val id = feedbackOf(call).getLong("feedback_id")
        listPage(table("feedbackMsg").filter { it.getLong("feedback_id") == id }.sortedBy { it.getLong("msg_time") }, call)
    }
    route("POST", "/app/v1/feedback/sendMsg") { call -> addMessage(feedbackOf(call), call.str("content")) }
}
