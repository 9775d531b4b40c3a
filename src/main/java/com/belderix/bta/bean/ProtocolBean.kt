package com.belderix.bta.bean

/**
 * Privacy document the user has yet to sign: changed tells whether a new version waits.
 */
data class ProtocolBean(val doc_id: Int,
                        val changed: Boolean,
                        val url: String?)
