/*
 * Base of every reply type; the observers branch on code before they read any data.
 */
package belderix.sdk.ilop.belderix_component.http.base

/**
 * Envelope of every reply of the own server: {code, message, data}; code 0 means success.
 */
abstract class MXBean {
    open var code: Int = 0
    open var message: String? = null
}
